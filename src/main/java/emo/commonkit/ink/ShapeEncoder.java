/*
 * Serializes a ShapeGroup into tagged binary sections written to context.engine; each public
 * method emits one section and returns 0. Each section is built in a GrowableByteBuffer: the body
 * is appended first, then its length and tag are prepended, so the final bytes read tag, length,
 * body. The last prepend ends up first. loadState fills the shared lists context.pathItems,
 * context.markers and context.labels and may set context.dirty. encodePaints, encodeTransforms and
 * encodeSegments then read those lists, and the indexes that encodeSegments writes are positions
 * in them, so loadState has to run first.
 */
package emo.commonkit.ink;

import android.text.TextUtils;

import com.android.a.a.d.a;

import emo.commonkit.compression.LongArrayWriter;
import emo.commonkit.ink.codec.VarInt;

public class ShapeEncoder {
	/**
	 * Writes four signed varints from pathBounds a, b, c and d. The 0 tag goes straight to the
	 * engine ahead of the buffered body, with no length prefix.
	 */
	public static byte encodeBorder(RenderContext context, ShapeGroup group) {
		GrowableByteBuffer buffer = new GrowableByteBuffer();
		buffer.appendBytes(VarInt.encodeSigned(group.pathBounds.a));
		buffer.appendBytes(VarInt.encodeSigned(group.pathBounds.b));
		buffer.appendBytes(VarInt.encodeSigned(group.pathBounds.c));
		buffer.appendBytes(VarInt.encodeSigned(group.pathBounds.d));
		VarInt.write(context.engine, 0L);
		context.engine.write(buffer.toArray());

		return 0;
	}

	public static byte encodeViewBox(RenderContext context, ShapeGroup group) {
		GrowableByteBuffer buffer = new GrowableByteBuffer();

		buffer.appendBytes(VarInt.encode(65536L));
		// The length is taken after the value is appended, so it counts only the value bytes;
		// prepending the tag afterwards puts 28 in front of the length.
		buffer.prependBytes(VarInt.encode(buffer.getLimit()));
		buffer.prependBytes(VarInt.encode(28L));
		context.engine.write(buffer.toArray());

		return 0;
	}

	public static byte encodeTranslation(RenderContext context, ShapeGroup group) {
		GrowableByteBuffer buffer = new GrowableByteBuffer();
		// Writes the sums of the bounds, e.g. a=10, c=5 gives 15. The tag and length are written
		// directly to the engine instead of being prepended.
		buffer.appendBytes(VarInt.encodeSigned(group.bounds.a + group.bounds.c));
		buffer.appendBytes(VarInt.encodeSigned(group.bounds.b + group.bounds.d));
		VarInt.write(context.engine, 29L);
		VarInt.write(context.engine, buffer.getLimit());
		context.engine.write(buffer.toArray());
		return 0;
	}

	public static byte encodePaints(RenderContext context, ShapeGroup group) {
		GrowableByteBuffer itemBuffer = new GrowableByteBuffer();
		GrowableByteBuffer tableBuffer = new GrowableByteBuffer();
		ItemKey defaults = new ItemKey();
		// An empty list gets one default entry, so at least one record is always emitted;
		// loadState does the same.
		if (context.pathItems.isEmpty()) {
			ItemKey emptyItem = new ItemKey();
			context.pathItems.add(emptyItem);
		}
		int size = context.pathItems.size();
		int j = 0;
		ItemKey item;
		// only attributes that differ from the defaults are written
		while (j < size) {
			item = context.pathItems.get(j);
			if (item.offset != defaults.offset) {
				itemBuffer.appendBytes(VarInt.encode(68L));
				// Writes the low 24 bits of offset, and writes the top byte only when it is below
				// 255. For example, a top byte of 0x80 writes 128 under tag 80, while a top byte
				// of 0xFF writes nothing extra.
				itemBuffer.appendBytes(VarInt.encode(item.offset & 0xFFFFFF & 0xFFFFFF));
				long alpha = item.offset >> 24 & 0xFF;
				if (alpha < 255L) {
					itemBuffer.appendBytes(VarInt.encode(80L));
					itemBuffer.appendBytes(VarInt.encode(alpha));
				}
			}
			if (!item.key.equals(defaults.key)) {
				itemBuffer.appendBytes(VarInt.encode(69L));
				// key.a is scaled by the constant and truncated to a long; a second value under
				// tag 70 follows only when key.b differs from key.a.
				itemBuffer.appendBytes(VarInt.encode((long) (item.key.a * 26.457245F)));
				if (item.key.a != item.key.b) {
					itemBuffer.appendBytes(VarInt.encode(70L));
					itemBuffer.appendBytes(VarInt.encode((long) (item.key.b * 26.457245F)));
				}
			}
			if (item.capacity != defaults.capacity) {
				// Bit 0x10 is always forced on. If 0x200 is set, a tag 71 record with 0 is written
				// and XOR clears that bit, e.g. capacity 0x201 becomes 0x211 and then 0x11 under
				// tag 72.
				int flags = item.capacity | 0x10;
				if ((flags & 0x200) != 0) {
					itemBuffer.appendBytes(VarInt.encode(71L));
					itemBuffer.appendBytes(VarInt.encode(0L));
					flags ^= 512;
				}
				itemBuffer.appendBytes(VarInt.encode(72L));
				itemBuffer.appendBytes(VarInt.encode(flags));
			}
			// Each paint record gets its own length prefix; clear lets the buffer be reused for
			// the next item.
			itemBuffer.prependBytes(VarInt.encode(itemBuffer.getLimit()));
			tableBuffer.appendBytes(itemBuffer.toArray());
			itemBuffer.clear();

			j++;
		}

		// Several records are wrapped with tag 2 and the total length, while a single record gets
		// only tag 3 and no length.
		if (context.pathItems.size() > 1) {
			tableBuffer.prependBytes(VarInt.encode(tableBuffer.getLimit()));
			tableBuffer.prependBytes(VarInt.encode(2L));
		} else {
			tableBuffer.prependBytes(VarInt.encode(3L));
		}
		context.engine.write(tableBuffer.toArray());
		return 0;
	}

	public static byte encodeMask(RenderContext context, ShapeGroup group) {
		// The section is written only when loadState found a timed shape. Its bytes are tag 5,
		// then the length, then 56.
		if (context.dirty) {
			GrowableByteBuffer buffer = new GrowableByteBuffer(3);
			buffer.appendBytes(VarInt.encode(56L));
			buffer.prependBytes(VarInt.encode(buffer.getLimit()));
			buffer.prependBytes(VarInt.encode(5L));
			context.engine.write(buffer.toArray());
		}
		return 0;
	}

	public static byte encodeVertices(RenderContext context, ShapeGroup group) {
		GrowableByteBuffer specBuffer = new GrowableByteBuffer();
		GrowableByteBuffer tableBuffer = new GrowableByteBuffer();
		GrowableByteBuffer outBuffer = new GrowableByteBuffer();
		UnitTable defaults = new UnitTable();

		int i = 0;
		UnitTable table;
		int tag, j;
		UnitSpec spec, defaultSpec;
		while (i < context.shapes.size()) {
			table = context.shapes.get(i);
			for (j = 0; j < table.units.length; j++) {
				// The tag encodes the unit's position in the table, e.g. unit 2 gets tag 52; units
				// equal to the UnitTable defaults in all four fields are skipped.
				tag = j + 50;
				spec = table.units[j];
				defaultSpec = defaults.units[j];
				if ((defaultSpec.min != spec.min) || (defaultSpec.max != spec.max) || (defaultSpec.type != spec.type) || (defaultSpec.scale != spec.scale)) {
					specBuffer.appendBytes(VarInt.encodeSigned(spec.min));
					specBuffer.appendBytes(VarInt.encodeSigned(spec.max));
					specBuffer.append(spec.type);
					specBuffer.appendBytes(VarInt.encode(spec.scale));
					specBuffer.prependBytes(VarInt.encode(specBuffer.getLimit()));
					specBuffer.prependBytes(VarInt.encode(tag));
					tableBuffer.appendBytes(specBuffer.toArray());
					specBuffer.clear();
				}
			}

			// Each table is length-prefixed even when every unit matched the defaults, in which
			// case the length is 0.
			outBuffer.appendBytes(VarInt.encode(tableBuffer.getLimit()));
			outBuffer.appendBytes(tableBuffer.toArray());
			tableBuffer.clear();

			i++;
		}

		// Several tables get tag 24 and one table gets tag 25; with no tables the empty buffer is
		// written and no tag at all.
		if (context.shapes.size() > 1) {
			outBuffer.prependBytes(VarInt.encode(24L));
		} else if (context.shapes.size() == 1) {
			outBuffer.prependBytes(VarInt.encode(25L));
		}
		context.engine.write(outBuffer.toArray());

		return 0;
	}

	public static byte encodeTransforms(RenderContext context, ShapeGroup group) {
		GrowableByteBuffer transformBuffer = new GrowableByteBuffer();
		GrowableByteBuffer tableBuffer = new GrowableByteBuffer();
		a transform;
		long tag;
		for (int i = 0; i < context.markers.size(); i++) {
			transform = context.markers.get(i);
			// Values within 1e-05 of zero count as zero. The tag is chosen from which of f, g, b
			// and c are nonzero: tags 16, 17 and 18 when f and g are zero (17 when b and c match),
			// tag 20 when only f or g are set, and tag 21 otherwise.
			if (!(Math.abs(transform.f()) > 1e-05) && !(Math.abs(transform.g()) > 1e-05)) {
				if (!(Math.abs(transform.b()) > 1e-05) && !(Math.abs(transform.c()) > 1e-05)) {
					tag = 16L;
					transformBuffer.appendBytes(VarInt.encode((float) transform.b() * 26.457245F));
					transformBuffer.appendBytes(VarInt.encode(0.0F));
					transformBuffer.appendBytes(VarInt.encode(0.0F));
					transformBuffer.appendBytes(VarInt.encode((float) transform.c() * 26.457245F));
					transformBuffer.appendBytes(VarInt.encode((float) (transform.f() / transform.b())));
					transformBuffer.appendBytes(VarInt.encode((float) (transform.g() / transform.c())));
				} else if (Math.abs(transform.b() - transform.c()) < 1e-05) {
					tag = 17L;
					transformBuffer.appendBytes(VarInt.encode((float) transform.b() * 26.457245F));
				} else {
					tag = 18L;
					transformBuffer.appendBytes(VarInt.encode((float) transform.b() * 26.457245F));
					transformBuffer.appendBytes(VarInt.encode((float) transform.c() * 26.457245F));
				}
			} else if (!(Math.abs(transform.b()) > 1e-05) && !(Math.abs(transform.c()) > 1e-05)) {
				tag = 20L;
				transformBuffer.appendBytes(VarInt.encode((float) transform.f()));
				transformBuffer.appendBytes(VarInt.encode((float) transform.g()));
			} else {
				tag = 21L;
				transformBuffer.appendBytes(VarInt.encode((float) transform.b() * 26.457245F));
				transformBuffer.appendBytes(VarInt.encode((float) transform.c() * 26.457245F));
				transformBuffer.appendBytes(VarInt.encode((float) (transform.f() / transform.b())));
				transformBuffer.appendBytes(VarInt.encode((float) (transform.g() / transform.c())));
			}
			transformBuffer.prependBytes(VarInt.encode(tag));
			tableBuffer.appendBytes(transformBuffer.toArray());
			transformBuffer.clear();

		}

		// With no markers, a transform built through h(1,1) and g(0,0) is written as a raw 17 byte
		// plus its scaled b(). One marker is written unwrapped, and several are wrapped with tag
		// 15 and the total length.
		if (context.markers.size() == 0) {
			transform = new a();
			transform.h(1.0, 1.0);
			transform.g(0.0, 0.0);
			tableBuffer.append((byte) 17);
			tableBuffer.appendBytes(VarInt.encode((float) transform.b() * 26.457245F));
		} else if (context.markers.size() > 1) {
			tableBuffer.prependBytes(VarInt.encode(tableBuffer.getLimit()));
			tableBuffer.prependBytes(VarInt.encode(15L));
		}
		context.engine.write(tableBuffer.toArray());

		return 0;
	}

	public static byte encodeSegments(RenderContext context, ShapeGroup group) {
		GrowableByteBuffer strokeBuffer = new GrowableByteBuffer();
		GrowableByteBuffer outBuffer = new GrowableByteBuffer();
		ItemKey currentItem = new ItemKey();
		UnitTable currentTable = null;
		a currentTransform = null;
		for (int j = 0, size = group.shapes.size(); j < size; j++) {
			PathShape shape = group.shapes.get(j);
			// index switches are written only when the stroke's table, paint or transform changes
			if (context.shapes.size() > 1) {
				// Seeding with the first table means strokes that use table 0 need no tag 26
				// switch before the first change.
				if (currentTable == null) {
					currentTable = context.shapes.get(0);
				}
				UnitTable table = shape.getExtra();
				if ((table != null) && ((currentTable == null) || (!currentTable.equals(table)))) {
					strokeBuffer.appendBytes(VarInt.encode(26L));
					strokeBuffer.appendBytes(VarInt.encode(context.shapes.indexOf(table)));
					currentTable = table;
				}
			}
			if (context.pathItems.size() > 1) {
				// The reused ItemKey is updated in place and then looked up with indexOf, which
				// depends on ItemKey equality matching the entries loadState collected.
				if ((currentItem.offset != shape.getColor()) || (currentItem.capacity != shape.getFlags()) || (!currentItem.key.equals(shape.getPenSize()))) {
					currentItem.offset = shape.getColor();
					currentItem.capacity = shape.getFlags();
					currentItem.key = shape.getPenSize();
					strokeBuffer.appendBytes(VarInt.encode(9L));
					strokeBuffer.appendBytes(VarInt.encode(context.pathItems.indexOf(currentItem)));
				}
			}
			if (context.markers.size() > 0) {
				if (currentTransform == null) {
					currentTransform = context.markers.get(0);
				}
				// A null scale keeps the previous transform, so no tag 23 switch is written.
				if ((shape.getScale() != null) && (!currentTransform.equals(shape.getScale()))) {
					currentTransform = shape.getScale();
					strokeBuffer.appendBytes(VarInt.encode(23L));
					strokeBuffer.appendBytes(VarInt.encode(context.markers.indexOf(shape.getScale())));
				}

			}
			// Switch records are flushed ahead of the stroke record and sit outside its length
			// prefix.
			if (strokeBuffer.getLimit() > 0) {
				outBuffer.appendBytes(strokeBuffer.toArray());
				strokeBuffer.clear();
			}

			int count = shape.getPoints().size();
			long[] xs = new long[count];
			long[] ys = new long[count];
			for (int k = 0; k < count; k++) {
				TimedPoint point = (TimedPoint) shape.getPoints().get(k);
				xs[k] = (long) point.getX();
				ys[k] = (long) point.getY();
			}
			LongArrayWriter.encodeStream(strokeBuffer, xs);
			LongArrayWriter.encodeStream(strokeBuffer, ys);

			// The time stream is present only for timed shapes, so a reader needs the dirty flag
			// or some other signal to expect it.
			if (shape.isTimed()) {
				long[] times = new long[count];
				for (int k = 0; k < count; k++) {
					times[k] = ((TimedPoint) shape.getPoints().get(k)).getTime();
				}
				LongArrayWriter.encodeStream(strokeBuffer, times);
			}
			// The final stroke layout is tag 10, then the length of everything after it, then the
			// point count, then the x, y and optional time streams.
			strokeBuffer.prependBytes(VarInt.encode(count));
			strokeBuffer.prependBytes(VarInt.encode(strokeBuffer.getLimit()));
			strokeBuffer.prependBytes(VarInt.encode(10L));
			outBuffer.appendBytes(strokeBuffer.toArray());
			strokeBuffer.clear();
		}

		context.engine.write(outBuffer.toArray());
		return 0;
	}

	public static byte loadState(RenderContext context, ShapeGroup group) {
		ItemKey item;
		a transform;
		// context.labels is not cleared here, so label names accumulate across calls; dirty is
		// only ever set to true, never reset.
		context.pathItems.clear();
		context.shapes.clear();
		context.markers.clear();
		int j = 0;
		for (int size = group.shapes.size(); j < size; j++) {
			item = new ItemKey();
			PathShape shape = group.shapes.get(j);
			item.offset = shape.getColor();
			item.capacity = shape.getFlags();
			item.key = shape.getPenSize();
			// The result is discarded; context.shapes stays empty after this method.
			shape.getExtra();
			transform = shape.getScale();
			String name = shape.getName();
			if ((!context.dirty) && (shape.isTimed())) {
				context.dirty = true;
			}
			// Entries are deduplicated by equality, so the order of first appearance fixes the
			// indexes that encodeSegments writes.
			if (!context.pathItems.contains(item)) {
				context.pathItems.add(item);
			}
			if ((transform != null) && (!context.markers.contains(transform))) {
				context.markers.add(transform);
			}
			if ((!TextUtils.isEmpty(name)) && (!context.labels.contains(name))) {
				context.labels.add(name);
			}
		}
		if (context.pathItems.isEmpty()) {
			item = new ItemKey();
			context.pathItems.add(item);
		}
		return 0;
	}
}
