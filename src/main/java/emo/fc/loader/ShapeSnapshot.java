/*
 * Extends DocumentState with a frame reference, text props, a lock flag and a mode. reset runs the
 * inherited reset and then resetFields. clearState empties only the inherited collections, counter
 * and flag. copy builds a new snapshot that deep-copies shapeRef through FrameProperties.copy and
 * carries over locked, mode and only the visible field of style; inherited state is not copied.
 */
package emo.fc.loader;

import emo.fc.html.DocumentState;
import emo.fc.d.charfmt.TextProps;
import emo.fc.d.charfmt.TextStyle;

public class ShapeSnapshot extends DocumentState {
   public emo.fc.doc.attr.FrameProperties shapeRef; // choice: the paragraph frame properties that parseParaProperties returns (read as .textDirection)
   public TextProps style;
   public boolean locked;
   public int mode;

   @Override
   public void reset() {
      super.reset();
      this.resetFields();
   }

   @Override
   public void release() {
      super.release();
      this.shapeRef = null;
      this.style = null;
   }

   public void clearState() {
      this.modelList.clear();
      this.stringList.clear();
      this.counter = 0;
      this.bookmarks.clear();
      this.hasPendingFlag = false;
   }

   public void resetFields() {
      this.shapeRef = null;
      this.locked = false;
      this.mode = 0;
      this.style = null;
   }

   public ShapeSnapshot copy() {
      ShapeSnapshot snapshot = new ShapeSnapshot();
      emo.fc.doc.attr.FrameProperties shapeRef = this.shapeRef;
      if (shapeRef != null) {
         snapshot.shapeRef = emo.fc.doc.attr.FrameProperties.copy(shapeRef);
      }

      snapshot.locked = this.locked;
      snapshot.mode = this.mode;
      if (this.style != null) {
         TextProps props = new TextProps();
         snapshot.style = props;
         props.visible = this.style.visible;
      }

      return snapshot;
   }
}
