/*
 * Walks a stream of records, each starting with two ints kept as rawValue and rawLength, and
 * reports each record's length to a ChunkedStream listener through prepareBlock. readRecord moves
 * the stream to nextPosition and reads the header only while nextPosition is below the size read
 * at construction. readRecords reads ahead and finishes with rewind, which clears total, advances
 * past the current header, calls restart and saves a snapshot.
 */
package emo.crypt;

import emo.i.build.DataStream;

import java.util.Vector;

public class RecordCursor {

	class Snapshot {
		int position;
		int generation;
		int cursor;
		int rawValue;
		int rawLength;
		int count;
		boolean finished;

		public void capture(DataStream stream, int pos, int gen, int val, int len, int cnt, boolean done) {
			this.position = stream.available();
			this.generation = pos;
			this.cursor = gen;
			this.rawValue = val;
			this.rawLength = len;
			this.count = cnt;
			this.finished = done;
		}
	}

	private DataStream stream;
	private int streamSize;
	private int nextPosition;
	public int savedLength;

	private boolean hasMore;
	private int total;
	private boolean finished;
	private int rawValue;
	private int rawLength;

	private Snapshot snapshot;
	private Vector pending;

	private ChunkedStream listener;
	private boolean forceContinue;

	public RecordCursor(DataStream stream) {
		this.snapshot = new Snapshot();
		this.pending = new Vector();
		this.stream = stream;
		streamSize = stream.readVersion();
	}

	public void restart() {
		this.onReset(true);
	}

	public void saveState(Snapshot snap) {
		snap.capture(this.stream, this.nextPosition, total, this.rawValue, this.rawLength, this.savedLength,
				this.finished);
	}

	public void setListener(ChunkedStream listener) {
		this.listener = listener;
		// restart calls onReset, which does nothing here; notifyListener then gives the new
		// listener the current record length at once.
		this.restart();
		this.notifyListener();
	}

	public void onReset(boolean hard) {
	}

	/**
	 * 连续读取记录，跳过最多 5 条空记录，之后回到当前记录并保存状态。
	 *
	 * @return 是否读到了非空记录
	 */
	public boolean readRecords() {
		boolean emptyRecord;
		int maxEmpty = 5;
		pending.clear();

		while (true) {
			hasMore = readRecord();
			// A record is empty when both its value and its length are 0.
			emptyRecord = rawValue == 0 && rawLength == 0;
			if (emptyRecord) {
				--maxEmpty;
			}
			nextPosition = stream.available() + rawLength;
			// Looping goes on while records remain and either forceContinue is set or the record
			// is empty with skips left; the count is not reset, so the fifth empty record read
			// stops the loop.
			if (!hasMore || !(forceContinue || (emptyRecord && maxEmpty != 0))) {
				break;
			}
		}
		// Stopping on an empty record reports that no more records are available.
		this.hasMore &= !emptyRecord;
		finished = hasMore;
		rewind();
		return this.hasMore;
	}

	/**
	 * 定位到下一条记录并读取其类型和长度。
	 */
	public boolean readRecord() {
		this.stream.setFlags(this.nextPosition);
		// Past the end, rawValue and rawLength keep their previous values.
		boolean available = this.nextPosition < this.streamSize;
		if (available) {
			this.rawValue = this.stream.readInt();
			this.rawLength = this.stream.readInt();
		}
		return available;
	}

	public int getRawValue() {
		return this.rawValue;
	}

	public int getRawLength() {
		return this.rawLength;
	}

	public void notifyListener() {
		if (this.listener != null) {
			this.listener.prepareBlock(this.stream, this.rawLength);
		}
	}

	public void advance() {
		int availableAfter = this.stream.available();
		// nextPosition points past the current record body; total adds up body lengths since the
		// last rewind.
		this.nextPosition = availableAfter + this.rawLength;
		this.savedLength = this.rawLength;
		this.total += this.rawLength;
		this.notifyListener();
	}

	public void rewind() {
		this.total = 0;
		this.advance();
		this.restart();
		this.saveState(this.snapshot);
	}
}
