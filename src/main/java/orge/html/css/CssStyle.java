package orge.html.css;

import com.javax.swing.event.ChangeEvent;
import com.javax.swing.event.ChangeListener;
import com.javax.swing.text.Style;

import java.util.ArrayList;
import java.util.List;

/** A named rule of a style sheet: its selector and its declarations. */
public class CssStyle extends CssDeclaration implements Style {

    private final String name;
    private final List<ChangeListener> listeners = new ArrayList<>();

    public CssStyle(String name) {
        this.name = name;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public void addChangeListener(ChangeListener l) {
        if (l != null) {
            listeners.add(l);
        }
    }

    @Override
    public void removeChangeListener(ChangeListener l) {
        listeners.remove(l);
    }

    /** Adds the declarations of another rule for the same selector; later values win. */
    void merge(CssDeclaration more) {
        addAttributes(more);
        for (ChangeListener l : new ArrayList<>(listeners)) {
            l.stateChanged(new ChangeEvent(this));
        }
    }
}
