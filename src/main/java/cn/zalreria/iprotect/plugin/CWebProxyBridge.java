/*
 * Lets script in a WebView create and drive named secure keyboards through JavascriptInterface
 * methods. Two parallel lists hold each keyboard and its name at the same index. Every method
 * finds the keyboard by a linear scan on the name and forwards to it. Unknown names make setters
 * do nothing and getters return a fixed fallback, so createKeyBoard must run before any other call
 * for a name. Status changes can reach page script through setUpdateInterface, which calls a named
 * JavaScript function with WebView.loadUrl.
 */
package cn.zalreria.iprotect.plugin;

import android.content.Context;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import java.util.ArrayList;
import java.util.List;

public class CWebProxyBridge {
    /**
     * Cap on live keyboards: when the list reaches this count, createKeyBoard evicts the entry at
     * index 0 before it adds a new one.
     */
    private final int KBD_MAX_NUM = 8;

    private WebView webView;

    private Context context;
    /**
     * The keyboard at index i in cKeyBoards always belongs to the name at index i in saKbdName, so
     * every add and remove must touch both lists together.
     */
    private List<CKeyBoard> cKeyBoards;
    private List<String> saKbdName;

    public CWebProxyBridge(Context ctx, WebView view) {
        context = ctx;
        webView = view;
        cKeyBoards = new ArrayList<CKeyBoard>();
        saKbdName = new ArrayList<String>();
    }

    //加密键盘桥接

    @JavascriptInterface
    public boolean createKeyBoard(String name) {
        // A null name is refused with false; later calls never see null in saKbdName, so equals on
        // a stored name is always safe.
        if (name == null) {
            return false;
        }

        // A name that already exists returns true without building a second keyboard, so repeated
        // calls are idempotent and at most one entry can ever match a name.
        int size = cKeyBoards.size();
        for (int i = 0; i < size; i++) {
            if (saKbdName.get(i).equals(name)) {
                return true;
            }
        }
        // Evict the oldest keyboard once the limit is reached
        if (cKeyBoards.size() >= KBD_MAX_NUM) {
            // Keyboards are appended in creation order, so index 0 is the oldest still alive;
            // destroy runs before the removal. For example, with eight names a to h, creating "i"
            // destroys "a" and leaves b to i.
            cKeyBoards.get(0).destroy();
            cKeyBoards.remove(0);
            saKbdName.remove(0);
        }

        CKeyBoard cKeyBoard = new CKeyBoard(context, name);
        // The attribute set carries the same name that lookups use, so the keyboard and the bridge
        // agree on its identity.
        CEditTextAttrSet cEditTextAttrSet = new CEditTextAttrSet();
        cEditTextAttrSet.name = name;
        cKeyBoard.initCSoftKeyBoard(cEditTextAttrSet);
        cKeyBoards.add(cKeyBoard);
        saKbdName.add(name);
        return true;
    }

    @JavascriptInterface
    public void setUpdateInterface1(String name, CKeyBoardUpdateInterface update) {
        // Takes a Java callback instead of a script function name; a null name or null callback is
        // ignored.
        if (update == null || name == null) {
            return;
        }
        for (int i = 0; i < cKeyBoards.size(); i++) {
            if (saKbdName.get(i).equals(name)) {
                cKeyBoards.get(i).setUpdateInterface(update);
                break;
            }
        }
    }

    @JavascriptInterface
    public void setUpdateInterface(String name, String fun) {
        int size = cKeyBoards.size();
        for (int i = 0; i < size; i++) {
            if (saKbdName.get(i).equals(name)) {
                cKeyBoards.get(i).setWebViewUpdateFuncName(fun);
                // The anonymous callback uses the fun and name the keyboard passes to update,
                // which shadow this method's arguments. For example, fun "onKbd", name "pwd" and
                // status 2 give loadUrl("javascript:onKbd('pwd',2)").
                cKeyBoards.get(i).setUpdateInterface(new CKeyBoardUpdateInterface() {
                    @Override
                    public void update(String fun, String name, int nInputStatus) {
                        webView.loadUrl("javascript:" + fun + "('" + name + "'," + nInputStatus + ")");
                    }
                });
                break;
            }
        }
    }

    @JavascriptInterface
    public void destroyKeyBoard(String name) {
        int size = cKeyBoards.size();
        for (int i = 0; i < size; i++) {
            // The removal is safe inside the loop only because break follows at once, so the
            // cached size is never used on the shorter list.
            if (saKbdName.get(i).equals(name)) {
                cKeyBoards.get(i).destroy();
                cKeyBoards.remove(i);
                saKbdName.remove(i);
                break;
            }
        }
    }

    @JavascriptInterface
    public void openKeyBoard(String name) {
        int size = cKeyBoards.size();
        for (int i = 0; i < size; i++) {
            if (saKbdName.get(i).equals(name)) {
                cKeyBoards.get(i).openCKbd();
                break;
            }
        }
    }

    @JavascriptInterface
    public void closeKeyBoard(String name) {
        int size = cKeyBoards.size();
        for (int i = 0; i < size; i++) {
            if (saKbdName.get(i).equals(name)) {
                cKeyBoards.get(i).closeCKbd();
                break;
            }
        }
    }

    @JavascriptInterface
    public void clearKeyBoard(String name) {
        int size = cKeyBoards.size();
        for (int i = 0; i < size; i++) {
            if (saKbdName.get(i).equals(name)) {
                cKeyBoards.get(i).clear();
                break;
            }
        }
    }

    @JavascriptInterface
    public void setKeyBoardType(String name, short type) {
        int size = cKeyBoards.size();
        for (int i = 0; i < size; i++) {
            if (saKbdName.get(i).equals(name)) {
                cKeyBoards.get(i).setSoftkbdType(type);
                // Type 0 also forces pop mode off, so a later setKeyBoardType(0) undoes pop mode
                // set by setKeyBoardView(1); the last call wins.
                if (type == 0) {
                    cKeyBoards.get(i).setPopMode(false);
                }
                break;
            }
        }
    }

    @JavascriptInterface
    public void setKeyBoardStyle(String name, short style) {
        int size = cKeyBoards.size();
        for (int i = 0; i < size; i++) {
            if (saKbdName.get(i).equals(name)) {
                cKeyBoards.get(i).setSoftkbdStyle(style);
                break;
            }
        }
    }

    @JavascriptInterface
    public void setKeyBoardView(String name, short view) {
        int size = cKeyBoards.size();
        for (int i = 0; i < size; i++) {
            if (saKbdName.get(i).equals(name)) {
                cKeyBoards.get(i).setSoftkbdView(view);
                // View 1 also turns pop mode on; any other view leaves pop mode as it was.
                if (view == 1) {
                    cKeyBoards.get(i).setPopMode(true);
                }
                break;
            }
        }
    }

    @JavascriptInterface
    public void setKeyBoardRandom(String name, boolean random) {
        int size = cKeyBoards.size();
        for (int i = 0; i < size; i++) {
            if (saKbdName.get(i).equals(name)) {
                cKeyBoards.get(i).setSoftkbdRandom(random);
                break;
            }
        }
    }

    @JavascriptInterface
    public void setKeyBoardRandom(String name, short random) {
        int size = cKeyBoards.size();
        for (int i = 0; i < size; i++) {
            if (saKbdName.get(i).equals(name)) {
                // Numeric form of the boolean overload: 0 maps to false and any other value,
                // including negative ones, maps to true.
                if (random == 0) {
                    cKeyBoards.get(i).setSoftkbdRandom(false);
                } else {
                    cKeyBoards.get(i).setSoftkbdRandom(true);
                }
                break;
            }
        }
    }

    @JavascriptInterface
    public String getValue(String name, String cipher_key) {
        int size = cKeyBoards.size();
        for (int i = 0; i < size; i++) {
            if (saKbdName.get(i).equals(name)) {
                return cKeyBoards.get(i).getValue(cipher_key);
            }
        }
        // A null result means no keyboard has this name; otherwise the keyboard's own result for
        // the given key is returned.
        return null;
    }

    @JavascriptInterface
    public String getPinValue(String name, String sessionId) {
        int size = cKeyBoards.size();
        for (int i = 0; i < size; i++) {
            if (saKbdName.get(i).equals(name)) {
                return cKeyBoards.get(i).getPinValue(sessionId);
            }
        }
        return null;
    }

    @JavascriptInterface
    public void setMaxLength(String name, short maxLength) {
        int size = cKeyBoards.size();
        for (int i = 0; i < size; i++) {
            if (saKbdName.get(i).equals(name)) {
                cKeyBoards.get(i).setMaxLength(maxLength);
                break;
            }
        }
    }

    @JavascriptInterface
    public void setMinLength(String name, short minLength) {
        int size = cKeyBoards.size();
        for (int i = 0; i < size; i++) {
            if (saKbdName.get(i).equals(name)) {
                cKeyBoards.get(i).setMinLength(minLength);
                break;
            }
        }
    }

    @JavascriptInterface
    public void setContentType(String name, int type) {
        int size = cKeyBoards.size();
        for (int i = 0; i < size; i++) {
            if (saKbdName.get(i).equals(name)) {
                cKeyBoards.get(i).setContentType(type);
                break;
            }
        }
    }

    @JavascriptInterface
    public boolean publicKeyModulus(String name, String modulus) {
        int size = cKeyBoards.size();
        for (int i = 0; i < size; i++) {
            if (saKbdName.get(i).equals(name)) {
                return cKeyBoards.get(i).publicKeyModulus(modulus);
            }
        }
        // False here means the name is unknown, which callers cannot tell apart from the keyboard
        // rejecting the modulus.
        return false;
    }

    @JavascriptInterface
    public boolean publicKeyAppModulus(String name, String modulus) {
        int size = cKeyBoards.size();
        for (int i = 0; i < size; i++) {
            if (saKbdName.get(i).equals(name)) {
                return cKeyBoards.get(i).publicKeyAppModulus(modulus);
            }
        }
        return false;
    }

    @JavascriptInterface
    public short verify(String name) {
        int size = cKeyBoards.size();
        for (int i = 0; i < size; i++) {
            if (saKbdName.get(i).equals(name)) {
                return cKeyBoards.get(i).verify();
            }
        }
        // -1 signals an unknown name.
        return -1;
    }

    @JavascriptInterface
    public short getLength(String name) {
        int size = cKeyBoards.size();
        for (int i = 0; i < size; i++) {
            if (saKbdName.get(i).equals(name)) {
                return cKeyBoards.get(i).getLength();
            }
        }
        // Returns 0 for an unknown name, the same value an empty keyboard may report.
        return 0;
    }

    @JavascriptInterface
    public long getVersion(String name) {
        int size = cKeyBoards.size();
        for (int i = 0; i < size; i++) {
            if (saKbdName.get(i).equals(name)) {
                return cKeyBoards.get(i).getVersion();
            }
        }
        return 0;
    }

    @JavascriptInterface
    public char getComplexDegree(String name) {
        int size = cKeyBoards.size();
        for (int i = 0; i < size; i++) {
            if (saKbdName.get(i).equals(name)) {
                return cKeyBoards.get(i).getComplexDegree();
            }
        }
        // Fixed fallback character returned when no keyboard matches the name.
        return 0x45;
    }

    @JavascriptInterface
    public String lastError(String name) {
        int size = cKeyBoards.size();
        for (int i = 0; i < size; i++) {
            if (saKbdName.get(i).equals(name)) {
                return cKeyBoards.get(i).lastError();
            }
        }
        // Null when the name is unknown.
        return null;
    }

    @JavascriptInterface
    public void setAccepts(String name, String aceepts) {
        int size = cKeyBoards.size();
        for (int i = 0; i < size; i++) {
            if (saKbdName.get(i).equals(name)) {
                cKeyBoards.get(i).setAccepts(aceepts);
                break;
            }
        }
    }

    @JavascriptInterface
    public void setDictionaryFilter(String name, String dictionaryFilters) {
        int size = cKeyBoards.size();
        for (int i = 0; i < size; i++) {
            if (saKbdName.get(i).equals(name)) {
                cKeyBoards.get(i).setDictionaryFilter(dictionaryFilters);
                break;
            }
        }
    }

    @JavascriptInterface
    public String getMeasureValue(String name) {
        int size = cKeyBoards.size();
        for (int i = 0; i < size; i++) {
            if (saKbdName.get(i).equals(name)) {
                return cKeyBoards.get(i).getMeasureValue();
            }
        }
        return null;
    }

    @JavascriptInterface
    public void setFinishMode(String name, short mode) {
        int size = cKeyBoards.size();
        for (int i = 0; i < size; i++) {
            if (saKbdName.get(i).equals(name)) {
                cKeyBoards.get(i).setFinishMode(mode);
                break;
            }
        }
    }
}
