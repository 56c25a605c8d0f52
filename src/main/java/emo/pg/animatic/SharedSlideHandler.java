/*
 * Keeps one shared instance tied to an AnimaticController. getInstance creates it on first use and
 * runs init on every call. release clears both the static instance and the controller, so the next
 * getInstance builds a fresh one.
 */
package emo.pg.animatic;

/**
 * 
 * 幻灯片播放功能的辅助类(单例模式)。
 */

public class SharedSlideHandler extends ReleasableHandler {

    private static SharedSlideHandler instance;
    
    private AnimaticController player;
    
    private SharedSlideHandler(AnimaticController controller) {
        this.player = controller;
    }
    
    /**
     * While an instance exists, the controller argument is ignored and the first controller is
     * kept.
     */
    public static SharedSlideHandler getInstance(AnimaticController controller) {
        if (instance == null) {
            instance = new SharedSlideHandler(controller);
        }
        instance.init();
        return instance;
    }
    
    private void init() {
        
    }

    
    @Override
    public void release() {
        instance = null;
        player = null;
    }

}
