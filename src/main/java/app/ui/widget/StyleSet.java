/*
 * Groups the parts of one style: name, type, paragraph and character formats, fill, border,
 * optional bullet and frame, an effect, curve and sample arrays, and a few labels and flags. The
 * constructor and field initializers make fill, border, charFormat and paragraph non-null, while
 * bullet, frame, effect, curve and samples start null. clone copies the nested formatting objects,
 * so edits to those parts of a copy do not reach the original.
 */
package app.ui.widget;

public class StyleSet implements Cloneable
{
    private String name;
    private int type;
    private ViewState bullet;
    private FrameFormat frame;
    private String text;
    private String path;
    private ListParaInfo effect;
    private FormatAttributes fill;
    private ViewState border;
    private FrameFormat charFormat;
    private byte kind;
    private float[] curve;
    private short[] samples;
    private boolean flagged;
    /**
     * label starts as an empty string and index at -1, rather than null and 0.
     */
    private String label = "";
    private int index = -1;
    private ParagraphFormat paragraph = new ParagraphFormat();

    public StyleSet()
    {
        this.fill = new FormatAttributes();
        this.border = new ViewState();
        this.charFormat = new FrameFormat();
    }

    public String getName()
    {
        return this.name;
    }

    public void setKind(byte paramByte)
    {
        this.kind = paramByte;
    }

    public void setIndex(int paramInt)
    {
        this.index = paramInt;
    }

    public void setBorder(ViewState paramViewState)
    {
        this.border = paramViewState;
    }

    public void setFill(FormatAttributes paramFormatAttributes)
    {
        this.fill = paramFormatAttributes;
    }

    public void setEffect(ListParaInfo paramListParaInfo)
    {
        this.effect = paramListParaInfo;
    }

    /**
     * Setters store the given reference, so a caller that keeps and edits the passed object also
     * edits this style until it is cloned.
     */
    public void setParagraph(ParagraphFormat paramParagraphFormat)
    {
        this.paragraph = paramParagraphFormat;
    }

    public void setCharFormat(FrameFormat paramFrameFormat)
    {
        this.charFormat = paramFrameFormat;
    }

    public void setName(String paramString)
    {
        this.name = paramString;
    }

    public void setFlagged(boolean paramBoolean)
    {
        this.flagged = paramBoolean;
    }

    public void setCurve(float[] paramArrayOfFloat)
    {
        this.curve = paramArrayOfFloat;
    }

    public void setSamples(short[] paramArrayOfShort)
    {
        this.samples = paramArrayOfShort;
    }

    public ListParaInfo getEffect()
    {
        return this.effect;
    }

    public void setType(int paramInt)
    {
        this.type = paramInt;
    }

    public void setBullet(ViewState paramViewState)
    {
        this.bullet = paramViewState;
    }

    public void setFrame(FrameFormat paramFrameFormat)
    {
        this.frame = paramFrameFormat;
    }

    public void setText(String paramString)
    {
        this.text = paramString;
    }

    public void setPath(String paramString)
    {
        this.path = paramString;
    }

    public boolean isFlagged()
    {
        return this.flagged;
    }

    @Override
    public Object clone()
    {
        try
        {
            StyleSet localStyleSet = (StyleSet)super.clone();
            // fill, border, charFormat and paragraph are cloned without a null check, so they must
            // be non-null here. bullet and frame are cloned only when present. effect and curve
            // keep the field copies made by super.clone and stay shared with the original.
            localStyleSet.fill = ((FormatAttributes)this.fill.clone());
            localStyleSet.border = ((ViewState)this.border.clone());
            localStyleSet.charFormat = ((FrameFormat)this.charFormat.clone());

            if (this.bullet != null)
            {
                localStyleSet.bullet = ((ViewState)this.bullet.clone());
            }

            if (this.frame != null)
            {
                localStyleSet.frame = ((FrameFormat)this.frame.clone());
            }

            localStyleSet.paragraph = ((ParagraphFormat)this.paragraph.clone());

            if (this.samples != null)
            {
                // A separate short array keeps the two styles' sample data apart.
                short[] sps = (short[])this.samples.clone();
                localStyleSet.samples = sps;
            }

            return localStyleSet;
        }
        catch (CloneNotSupportedException localCloneNotSupportedException)
        {
            // The class implements Cloneable, so super.clone does not throw and this branch is not
            // expected to run.
            throw new InternalError(localCloneNotSupportedException.toString());
        }
    }

    public void setLabel(String paramString)
    {
        this.label = paramString;
    }

    /** Whether the list is taken off the paragraph (ListSelectionUtil.applyListToParagraph with remove). */
    private boolean removed;

    public void setRemoved(boolean paramBoolean)
    {
        this.removed = paramBoolean;
    }
}
