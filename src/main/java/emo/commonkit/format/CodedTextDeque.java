/*
 * Array-backed store of CodedText, taken from the front by pollFirst and from the back by
 * pollLast. Items live between head and tail, so size is tail minus head. A slot passed by head is
 * never reused.
 */
package emo.commonkit.format;

class CodedTextDeque {
    // 两个指针,分别指向队头和队尾
    // 队头出队时不移动后续元素,只增长队头下标
    private int head, tail;
    // 当前数组容量,满时扩张为原来的1.5倍
    private int capacity = 10;
    private CodedText[] elements;

    CodedTextDeque() {
        elements = new CodedText[this.capacity];
    }

    CodedText pollFirst() {
        if (isEmpty()) {
            return null;
        }
        else {
            return elements[head++];
        }
    }

    void addLast(CodedText e) {
        if (e == null) {
            return;
        }
        // Growth adds tail / 2, so capacity goes 10, 15, 22. The copy keeps slots 0 to tail,
        // including those before head.
        if (tail == capacity) {
            CodedText an[] = new CodedText[capacity += tail / 2];
            System.arraycopy(elements, 0, an, 0, tail);
            elements = an;
        }
        elements[tail++] = e;
    }

    CodedText pollLast() {
        if (isEmpty()) {
            return null;
        }
        else {
            return elements[--tail];
        }
    }

    boolean isEmpty() {
        return head == tail;
    }

    /**
     * Moving head to tail empties the deque but keeps the array and its capacity.
     */
    void clear() {
        head = tail;
    }

    int size() {
        return tail - head;
    }

    CodedText[] toArray() {
        int len = tail - head;
        if (len < 0) {
            return null;
        }
        CodedText[] retVal = new CodedText[len];
        System.arraycopy(elements, head, retVal, 0, len);
        return retVal;
    }
}
