/*
 * Holds the integer codes of the face-check flow: each id_ constant has its own value from 0 to
 * 19, so a value maps back to one name, and the SIDE constants bound a range of sides.
 */
package com.syrirex.face.config;

public class IDConstants {

    /**
     * The id_ values run consecutively from 0, so a new code should take 20 or higher to avoid
     * sharing a value.
     */
    public static final int id_decode = 0;
    public static final int id_quit = 1;
    public static final int id_auto_focus = 2;

    /**
     * 环境检测通过
     */
    public static final int id_check_environment_succeeded = 3;

    /**
     * 环境检测未通过
     */
    public static final int id_check_environment_fail = 4;

    /**
     * 开始对环境的检测
     */
    public static final int id_check_environment = 5;

    /**
     * 开始做人脸识别
     */
    public static final int id_decode_succeeded = 6;


    /**
     * 重新做人脸识别
     */
    public static final int id_decode_failed = 7;

    /**
     * 超时
     */
    public static final int id_timeout = 8;

    /**
     * 重置r做活体识别流
     */
    public static final int id_reset_r_flow = 9;

    /**
     * 活体检测成功
     */
    public static final int id_aliveSucceed = 10;


    /**
     * 重新识别
     */
    public static final int id_aliveFailed = 11;

    public static final int id_getResultAfterThree = 12;

    /**
     * 失败
     */
    public static final int id_fail_finish = 13;
    public static final int id_alive = 14;

    /**
     * 开始做活体识别
     */
    public static final int id_decode_toalive = 15;

    public static final int id_draw_faceRect = 16;

    public static final int id_request_side = 17;

    public static final int id_success_side = 18;

    public static final int id_shake = 19;

    /**
     * Both bounds are inclusive: 0 through 4 gives SIDE_MAX - SIDE_MIN + 1 = 5 sides, which is
     * SIDE_NUM, so changing a bound means changing SIDE_NUM too.
     */
    public static final int SIDE_MIN = 0;
    public static final int SIDE_MAX = 4;
    public static final int SIDE_NUM = 5;

}
