package emo.pg.model.group;

/**
 * The notes page of a slide: the slide's placeholder page laid out from the notes master, whose
 * header and footer settings it shows.
 */
public class NotesPage extends SlidePlaceholder {

    public NotesPage() {
        super();
    }

    /** Lays the page out from the notes master. */
    public void setNotesMaster(BackgroundSettings master) {
        setLayout(master);
    }

    public BackgroundSettings getNotesMaster() {
        return getLayout();
    }

    /** The header and footer settings of the notes master (null before one is set). */
    public HeaderFooterSettings getHeaderFooterSettings() {
        return getLayout();
    }
}
