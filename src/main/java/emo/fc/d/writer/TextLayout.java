package emo.fc.d.writer;

import app.wp.control.TextObject;

public class TextLayout {
    private int start;
    private int end;
    private int length;
    private TextObject textObject;
    private short[] glyphs;
    private float[][] matrix;
    private float scale;
    private int lineCount;
    private int baseline;
    private boolean dirty;
    private int spacing;
    private int index;
    private int order;
    // What the slide text reader hands over for a text box (RecordParser): the text type, anchor,
    // outline level, mask, placeholder shape type, page layout and field type.
    private int textType;
    private int anchor;
    private int level;
    private int mask;
    private int shapeType;
    private int pageLayout;
    private int fieldType;

    public void reset(){
        glyphs = null;
        matrix = null;
        scale = 0;
        dirty = false;
        index = 0;
    }

    public void setScale(float scalex){
        scale = scalex;
    }

    public void setOrder(int orderNo){
        order = orderNo;
    }

    public void setTextObject(TextObject textObject) {
        this.textObject = textObject;
    }

    public void setDirty(boolean dirty0){
        dirty = dirty0;
    }

    public void setGlyphs(short[] glyphs) {
        this.glyphs = glyphs;
    }

    public void setMatrix(float[][] matrix) {
        this.matrix = matrix;
    }

    public int getOrder(){
        return order;
    }

    public void setIndex(int indexNum){
        index =indexNum;
    }

    public int getIndex(){
        return index;
    }

    public void setSpacing(int sp){
        spacing = sp;
    }

    public int getSpacing(){
        return spacing;
    }

    public void setBaseline(int b){
        baseline = b;
    }

    public void setStart(int index0){
        start = index0;
    }

    public boolean isDirty(){
        return dirty;
    }

    public int getBaseline(){
        return baseline;
    }

    public void setEnd(int index0){
        end = index0;
    }

    public int getStart(){
        return start;
    }

    public void setLength(int index0){
        length = index0;
    }

    public int getEnd(){
        return end;
    }

    public void setLineCount(int index0){
        lineCount = index0;
    }

    public int getLength(){
        return length;
    }

    public TextObject getTextObject() {
        return textObject;
    }

    public short[] getGlyphs() {
        return glyphs;
    }

    public float[][] getMatrix() {
        return matrix;
    }

    public float getScale(){
        return scale;
    }

    public int getLineCount(){
        return lineCount;
    }

    public void setTextType(int textType) {
        this.textType = textType;
    }

    public int getTextType() {
        return textType;
    }

    public void setAnchor(int anchor) {
        this.anchor = anchor;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public void setMask(int mask) {
        this.mask = mask;
    }

    /**
     * The record instance, as DocConvertUtil.readHeader keeps it (header bits 4-15: 16 is instance 1,
     * 32 instance 2) that the text header atom of this text must carry; RecordParser stores it with
     * setMask (-1 when it sets none). StyleLoader compares it with the header of half-body text atoms.
     */
    public int getInstance() {
        return mask;
    }

    public void setShapeType(int shapeType) {
        this.shapeType = shapeType;
    }

    public void setPageLayout(int pageLayout) {
        this.pageLayout = pageLayout;
    }

    public void setFieldType(int fieldType) {
        this.fieldType = fieldType;
    }
}
