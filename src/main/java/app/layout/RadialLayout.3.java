package app.layout;

import emo.editor.control.EditableObject;
import emo.elbow.ShapeObject;

/**
 * Places an editable object's children in one of four arrangements: a single stacked row, a
 * two-row pair, a ring, or a wider ring. Every method reads the parent's bounds and direction and
 * writes rotation and bounds onto the children and their sub-objects; a null or empty child array
 * leaves everything untouched.
 */
public class RadialLayout implements LayoutAlgorithm {

    // 1 列横排序
    private static void arrangeStacked(EditableObject parentCR) {
        final EditableObject[] children = parentCR.getChildren();
        if (children == null || children.length == 0) return;

        final int size = children.length;
        float parentLeft = parentCR.getX();
        float parentTop = parentCR.getY();
        float parentWidth = parentCR.getWidth();
        float parentHeight = parentCR.getHeight();

        // 计算前置（大圆形序号）的直径
        float circleSize = parentWidth / (float) (size * 1.035 - 0.035);
        // The box is 1.2 times as tall as it is wide. If the parent is too short for that, the
        // clamp below caps the height at parentHeight, but the width stays unchanged.
        float circleWidth = (float) (circleSize * 1.2);

        // 确保圆形不溢出父元素高度
        float circleTop = (parentHeight - circleWidth) / 2;
        // A negative top means the 1.2 ratio would overflow the parent height. The item is pinned
        // to the top and shrunk to fit, so the items are no longer centred vertically.
        if (circleTop < 0) {
            circleTop = 0;
            circleWidth = parentHeight;
        }

        // 内容跟前置的间距
        float marginLeft = (float) (circleSize * 0.2);

        // 内容的宽度
        float childWidth = (float) (circleSize * 0.745);

        // 序号尺寸
        float circleSizeSmall = (float) (circleSize * 0.15);
        // 相邻两项之间的间距
        float spacing = (float) (circleSize * 0.035);
        // These heights scale with circleWidth, which may already be clamped, while the widths
        // scale with circleSize. That is why the small marker's size and position are computed
        // from both values.
        float circleHeightBig = (float) (circleWidth * 0.147);
        float circleHeightSmall = (float) (circleWidth * 0.18);

        // Centring offset between the marker's two sides. It is needed because the marker is
        // rotated 90 degrees, so its set width and height swap visually.
        float marginLeftTopSmall = (circleSizeSmall - circleHeightBig) / 2.0f;

        float x = 0;
        float childTop = circleTop;

        // Inset reserved on the side opposite the leading circle, so the item's own text does not
        // run under the content box.
        float x1 = circleSize - marginLeft;
        float x2 = circleSize - spacing;
        float x3 = (float) (circleWidth - circleHeightBig - circleSize * 0.07);

        // 居左
        if (parentCR.isLeftToRight()) {
            // Items advance left to right by circleSize+spacing. The n-th item therefore ends
            // exactly at parentWidth, given the divisor used for circleSize.
            for (int i = 0; i < size; i++) {
                if (children[i] != null) {
                    children[i].setRotation(0.0f);
                    children[i].setBounds(parentLeft + x, parentTop + childTop, circleSize, circleWidth);
                    children[i].setInsets(0.0f, 0.0f, x1, circleHeightSmall);

                    // 子级
                    final EditableObject[] children2 = children[i].getSubObjects();
                    // Sub-objects are laid out only when the first one is non-null. This makes a
                    // null first entry skip the second one as well.
                    if (children2 != null && children2.length > 0 && children2[0] != null) {
                        // With two sub-objects the first is the content box and the second is the
                        // rotated marker. With a different count, only the first is placed, and
                        // its object type decides which of the two roles it takes.
                        if (children2.length == 2) {
                            if (children2[0] != null) {
                                children2[0].setRotation(0.0f);
                                children2[0].setBounds(parentLeft + x + marginLeft, parentTop + childTop, childWidth, circleWidth);
                            }
                            if (children2[1] != null) {
                                children2[1].setRotation(90.0f);
                                children2[1].setBounds(parentLeft + x + x2 + marginLeftTopSmall, parentTop + childTop + x3 - marginLeftTopSmall, circleHeightBig, circleSizeSmall);
                            }
                        } else {
                            if (children2[0] != null) {
                                // Type 4 is placed as the content box. Every other type is placed
                                // as the rotated marker.
                                if (children2[0].getObjectType() == 4) {
                                    children2[0].setRotation(0.0f);
                                    children2[0].setBounds(parentLeft + x + marginLeft, parentTop + childTop, childWidth, circleWidth);
                                } else {
                                    children2[0].setRotation(90.0f);
                                    children2[0].setBounds(parentLeft + x + x2 + marginLeftTopSmall, parentTop + childTop + x3 - marginLeftTopSmall, circleHeightBig, circleSizeSmall);
                                }
                            }
                        }

                    }
                }
                x += circleSize + spacing;
            }
        } else {
            // 居右
            x = parentWidth;
            for (int i = 0; i < size; i++) {
                if (children[i] != null) {
                    children[i].setRotation(0.0f);
                    children[i].setBounds(parentLeft + x - circleSize, parentTop + childTop, circleSize, circleWidth);
                    children[i].setInsets(x1, 0.0f, 0.0f, circleHeightSmall);

                    // 子级
                    final EditableObject[] children2 = children[i].getSubObjects();
                    if (children2 != null && children2.length > 0 && children2[0] != null) {
                        if (children2.length == 2) {
                            if (children2[0] != null) {
                                children2[0].setRotation(0.0f);
                                children2[0].setBounds(parentLeft + x - marginLeft - childWidth, parentTop + childTop, childWidth, circleWidth);
                            }
                            if (children2[1] != null) {
                                children2[1].setRotation(-90.0f);
                                children2[1].setBounds(parentLeft + x - x2 - circleSizeSmall + marginLeftTopSmall, parentTop + childTop + x3 - marginLeftTopSmall, circleHeightBig, circleSizeSmall);
                            }
                        } else {
                            if (children2[0] != null) {
                                if (children2[0].getObjectType() == 4) {
                                    children2[0].setRotation(0.0f);
                                    children2[0].setBounds(parentLeft + x - marginLeft - childWidth, parentTop + childTop, childWidth, circleWidth);
                                } else {
                                    children2[0].setRotation(-90.0f);
                                    children2[0].setBounds(parentLeft + x - x2 - circleSizeSmall + marginLeftTopSmall, parentTop + childTop + x3 - marginLeftTopSmall, circleHeightBig, circleSizeSmall);
                                }
                            }
                        }
                    }
                }

                x -= circleSize + spacing;
            }
        }
    }

    // 2 列横排序
    private static void arrangePair(EditableObject parentCR) {
        final EditableObject[] children = parentCR.getChildren();
        // Only one or two children are handled. Three or more children leave the layout unchanged.
        if (children == null || children.length == 0 || children.length > 2) return;

        final int size = children.length;
        float parentLeft = parentCR.getX();
        float parentTop = parentCR.getY();
        float parentWidth = parentCR.getWidth();
        float parentHeight = parentCR.getHeight();

        float circleHeight;
        if (size == 1) {
            circleHeight = parentHeight;
        } else {
            // Each of the two rows takes 48% of the height, which leaves a 4% gap between them.
            circleHeight = (float) (parentHeight * 0.48);
        }
        float circleWidth = (float) (parentWidth * 0.33);

        // Keeps the circle's height at least 0.75 of its width by narrowing the width when rows
        // are short.
        if (circleHeight < circleWidth * 0.75f) {
            circleWidth = circleHeight / 0.75f;
        }

        float childWidth = (float) (parentWidth * 0.56);

        // 前置圆与内容的间距
        float marginLeft = (float) (circleWidth * 0.03);
        // 两行之间的水平错位
        float marginTop = (float) (circleWidth * 0.3);

        boolean leftToRight = parentCR.isLeftToRight();

        // Free horizontal space left after the circle, gap and content. It is halved below to
        // centre the group; if the parts overflow the parent it goes negative and shifts the group
        // left.
        float x2 = parentWidth - circleWidth - childWidth - marginLeft;

        if (leftToRight) {
            if (size == 1) {
                float parentLeftRight = x2 / 2.0f;
                // 序号
                if (children[0] == null) return;
                children[0].setRotation(0.0f);
                children[0].setBounds(parentLeft + parentLeftRight + circleWidth + marginLeft, parentTop, childWidth, circleHeight);

                // 子级
                final EditableObject[] children2 = children[0].getSubObjects();
                if (children2 != null && children2.length > 0 && children2[0] != null) {
                    children2[0].setRotation(0.0f);
                    children2[0].setBounds(parentLeft + parentLeftRight, parentTop, circleWidth, circleHeight);
                }
                return;
            }

            // In the two-row case, the second row is offset right by marginTop. The remaining free
            // space is split evenly so the staggered pair stays centred.
            float parentLeftRight = (x2 - marginTop) / 2.0f;

            // 序号
            if (children[0] != null) {
                children[0].setRotation(0.0f);
                children[0].setBounds(parentLeft + parentLeftRight + circleWidth + marginLeft, parentTop, childWidth, circleHeight);

                // 子级
                EditableObject[] children2 = children[0].getSubObjects();
                if (children2 != null && children2.length > 0 && children2[0] != null) {
                    children2[0].setRotation(0.0f);
                    children2[0].setBounds(parentLeft + parentLeftRight, parentTop, circleWidth, circleHeight);
                }
            }

            // 序号
            if (children[1] == null) return;
            children[1].setRotation(0.0f);
            // The second row sits at the bottom edge. Its top is parentHeight-circleHeight, not a
            // fixed gap below the first row.
            children[1].setBounds(parentLeft + (parentLeftRight + marginTop) + circleWidth + marginLeft, parentTop + (parentHeight - circleHeight), childWidth, circleHeight);

            // 子级
            EditableObject[] children2 = children[1].getSubObjects();
            if (children2 != null && children2.length > 0 && children2[0] != null) {
                children2[0].setRotation(0.0f);
                children2[0].setBounds(parentLeft + (parentLeftRight + marginTop), parentTop + (parentHeight - circleHeight), circleWidth, circleHeight);
            }

            return;
        }

        // The right-to-left branch swaps sides: content comes first and the circle is placed after
        // childWidth+marginLeft. The row shifted right by marginTop is the first child instead of
        // the second.
        if (size == 1) {
            float parentLeftRight = x2 / 2.0f;

            // 序号
            if (children[0] == null) return;
            children[0].setRotation(0.0f);
            children[0].setBounds(parentLeft + parentLeftRight, parentTop, childWidth, circleHeight);

            // 子级
            final EditableObject[] children2 = children[0].getSubObjects();
            if (children2 != null && children2.length > 0 && children2[0] != null) {
                children2[0].setRotation(0.0f);
                children2[0].setBounds(parentLeft + parentLeftRight + childWidth + marginLeft, parentTop, circleWidth, circleHeight);
            }
            return;
        }

        float parentLeftRight = (x2 - marginTop) / 2.0f;

        // 序号
        if (children[1] != null) {
            children[1].setRotation(0.0f);
            children[1].setBounds(parentLeft + parentLeftRight, parentHeight - circleHeight + parentTop, childWidth, circleHeight);

            // 子级
            EditableObject[] children2 = children[1].getSubObjects();
            if (children2 != null && children2.length > 0 && children2[0] != null) {
                children2[0].setRotation(0.0f);
                children2[0].setBounds(parentLeft + parentLeftRight + childWidth + marginLeft, parentHeight - circleHeight + parentTop, circleWidth, circleHeight);
            }
        }

        // 序号
        if (children[0] == null) return;
        children[0].setRotation(0.0f);
        children[0].setBounds(parentLeft + (parentLeftRight + marginTop), parentTop, childWidth, circleHeight);

        // 子级
        EditableObject[] children2 = children[0].getSubObjects();
        if (children2 != null && children2.length > 0 && children2[0] != null) {
            children2[0].setRotation(0.0f);
            children2[0].setBounds(parentLeft + (parentLeftRight + marginTop) + childWidth + marginLeft, parentTop, circleWidth, circleHeight);
        }

        return;
    }

    // 循环排列
    private static void arrangeRadial(EditableObject parentCR) {
        EditableObject[] children = parentCR.getChildren();
        if (children == null || children.length == 0) return;

        final int size = children.length;
        float parentLeft = parentCR.getX();
        float parentTop = parentCR.getY();
        float parentWidth = parentCR.getWidth();
        float parentHeight = parentCR.getHeight();

        // parentMin ends up as the smaller side. The square of that size is centred using the two
        // LeftRight offsets.
        float parentMin = parentWidth;

        if (parentWidth < parentHeight) {
            parentMin = parentWidth;
        } else {
            parentMin = parentHeight;
        }
        float parentWidthLeftRight = (parentWidth - parentMin) / 2;
        float parentHeightLeftRight = (parentHeight - parentMin) / 2;

        // For right-to-left, the child order is reversed so the ring runs the other way. The size
        // taken earlier is still valid because reversing keeps the length.
        if (!parentCR.isLeftToRight()) {
            // 交换次序
            EditableObject[] children2 = reverseCells(children);
            children = children2;
        }

        ShapeObject shape;
        for (int i = 0; i < size; i++) {
            if (children[i] == null) continue;
            shape = children[i].getShape();
            // Shape type 67 gets fixed adjust values. This runs before any placement, and it also
            // runs for the 1-4 item layouts.
            if (shape != null && shape.getShapeType() == 67) {
                shape.setAdjustValue(0, 14040);
                shape.setAdjustValue(1, 5400);
            }
        }

        if (size == 1) {
            if (children[0] == null) return;
            children[0].setRotation(0.0f);
            children[0].setBounds(parentLeft + parentWidthLeftRight, parentTop + parentHeightLeftRight, parentMin, parentMin);
            return;
        }
        if (size == 2) {
            // With two items, each side is about width/2.1, leaving a small gap between them. It
            // is capped at parentHeight so neither item overflows vertically.
            float r = parentWidth / 2.1f;
            if (r > parentHeight) {
                r = parentHeight;
            }
            float top = (parentHeight - r) / 2;
            if (children[0] != null) {
                children[0].setRotation(-90.0f);
                children[0].setBounds(parentLeft, parentTop + top, r, r);
            }
            if (children[1] == null) return;
            children[1].setRotation(90.0f);
            children[1].setBounds(parentLeft + parentWidth - r, parentTop + top, r, r);
            return;
        }

        float leftRight, x, y, top;
        if (size == 3) {
            float r = (float) (parentHeight / 2.0f);
            // 2.1547 is about 1+2/sqrt(3), the width-to-r ratio for three items around a triangle.
            // If the width is too small, r is recomputed from the width and the group is centred
            // vertically.
            leftRight = (float) (parentWidth - r * 2.1547) / 2.0f;
            top = 0;
            if (leftRight < 0) {
                r = (float) (parentWidth / 2.1547);
                top = (parentHeight - r * 2) / 2;
                leftRight = 0;
            }
            x = (float) (r * 0.1547);

            if (children[0] != null) {
                children[0].setRotation(0.0f);
                children[0].setBounds((parentWidth - r) / 2.0f + parentLeft, parentTop + top, r, r);
            }

            if (children[1] != null) {
                children[1].setRotation(120.0f);
                children[1].setBounds(parentLeft + leftRight + x + r, parentTop + top + r, r, r);
            }

            if (children[2] == null) return;
            children[2].setRotation(240.0f);
            children[2].setBounds(parentLeft + leftRight, parentTop + top + r, r, r);
            return;
        }

        float shape_cx, shape_cy;
        if (size == 4) {
            // With four items, each is 0.4 of the shorter side, arranged as a cross inside the
            // centred square.
            shape_cx = (float) (parentMin * 0.4);
            shape_cy = (float) (parentMin * 0.4);

            x = (float) (shape_cx * 0.75);
            y = (float) (shape_cx * 0.5);

            if (children[0] != null) {
                children[0].setRotation(0.0f);
                children[0].setBounds(parentLeft + parentWidthLeftRight + x, parentTop + parentHeightLeftRight, shape_cx, shape_cy);
            }

            if (children[1] != null) {
                children[1].setRotation(90.0f);
                children[1].setBounds(parentLeft + parentWidthLeftRight + y + shape_cx,
                        parentTop + parentHeightLeftRight + x, shape_cx, shape_cy);
            }

            if (children[2] != null) {
                children[2].setRotation(180.0f);
                children[2].setBounds(parentLeft + parentWidthLeftRight + x,
                        parentTop + parentHeightLeftRight + y + shape_cy, shape_cx, shape_cy);
            }

            if (children[3] == null) return;
            children[3].setRotation(-90.0f);
            children[3].setBounds(parentLeft + parentWidthLeftRight,
                    parentTop + parentHeightLeftRight + x, shape_cx, shape_cy);
            return;
        }

        // 5个以上的元素计算公式
        float scale = 1.2f;
        // Size-specific tweak to how large each item is relative to the ring.
        if (size == 5 || size == 6 || size == 8) scale = 1.1f;

        // For even sizes the cosine term is cos(0)+1=2. For odd sizes it is cos(pi/n)+1; for
        // example, n=5 gives about 1.809.
        float test = (float) Math.cos(Math.PI / size * (size % 2)) + 1;
        // This is integer division, so k truncates. For example, with 7 items k is 51, not 51.43.
        float k = 360 / size;
        float startAngle = 90 - k * (size / 4);
        float endAngle = k * (size / 4 + size % 4 <= 0 ? 0 : 1) - 90;
        // This condition is always true, so startAngle is always replaced by endAngle. Because +
        // binds tighter than <=, endAngle is k*1-90 for any size of at least 5.
        if (!(startAngle < startAngle)) {
            startAngle = endAngle;
        }
        // 整体高度，放不下时逐步缩小
        float shape_circle_cy = parentHeight;
        float halfSize;
        // Shrinks the overall ring height by 1% per pass until its horizontal span at startAngle
        // fits parentWidth. If the cosine is not positive, d never exceeds the width and the first
        // pass is accepted.
        do {
            shape_cy = (float) (size * shape_circle_cy * scale / (2 * Math.PI + size * test * scale));
            shape_cx = shape_circle_cy - shape_cy * test;
            halfSize = shape_cx / 2;

            float shape_right = shape_cy + halfSize;
            float d = (2 * shape_right) * (float) Math.cos(Math.PI * startAngle / 180);
            if (d <= parentWidth) {
                break;
            }
            shape_circle_cy = (float) (shape_circle_cy * 0.99);

        } while (true);

        // 圆心纵坐标
        float shapeCircleTop = (parentHeight - shape_circle_cy) / 2 + shape_cy + halfSize;
        float shapeCircleLeft = parentWidth / 2;
        float angle;
        for (int i = 0; i < size; i++) {
            if (children[i] == null) continue;

            // Item angles are spaced 360/size degrees apart using integer arithmetic, so for 7
            // items they are 0, 51, 102, and so on. Angle 0 is straight up from the centre.
            angle = (float) (360 * i / size);

            float nx, ny;
            double radians;
            // 4
            if (angle > 270) {
                radians = (angle - 270) * Math.PI / 180;
                nx = shapeCircleLeft - (float) Math.cos(radians) * shape_cy;
                ny = shapeCircleTop - (float) Math.sin(radians) * shape_cy;
            }
            // 3
            else if (angle > 180) {
                radians = (270 - angle) * Math.PI / 180;
                nx = shapeCircleLeft - (float) Math.cos(radians) * shape_cy;
                ny = (float) Math.sin(radians) * shape_cy + shapeCircleTop;
            }
            // 2
            else if (angle > 90) {
                radians = (angle - 90) * Math.PI / 180;
                nx = (float) Math.cos(radians) * shape_cy + shapeCircleLeft;
                ny = (float) Math.sin(radians) * shape_cy + shapeCircleTop;
            }
            // 1
            else {
                radians = (90 - angle) * Math.PI / 180;
                nx = (float) Math.cos(radians) * shape_cy + shapeCircleLeft;
                ny = shapeCircleTop - (float) Math.sin(radians) * shape_cy;
            }

            // Each item is rotated by its own angle so it faces outward along the ring, and it is
            // centred on its ring point as a square of side shape_cx.
            children[i].setRotation(angle);
            children[i].setBounds(nx + parentLeft - halfSize, ny + parentTop - halfSize, shape_cx, shape_cx);
        }
    }

    // 放射循环
    private static void arrangeRadialWide(EditableObject parentCR) {
        EditableObject[] children = parentCR.getChildren();
        if (children == null || children.length == 0) return;

        final int size = children.length;
        float parentLeft = parentCR.getX();
        float parentTop = parentCR.getY();
        float parentWidth = parentCR.getWidth();
        float parentHeight = parentCR.getHeight();

        float parentMin = parentWidth;

        if (parentWidth < parentHeight) {
            parentMin = parentWidth;
        } else {
            parentMin = parentHeight;
        }
        float parentWidthLeftRight = (parentWidth - parentMin) / 2;
        float parentHeightLeftRight = (parentHeight - parentMin) / 2;

        if (!parentCR.isLeftToRight()) {
            // 交换次序
            EditableObject[] children2 = reverseCells(children);
            children = children2;
        }

        ShapeObject shape;
        for (int i = 0; i < size; i++) {
            if (children[i] == null) continue;
            shape = children[i].getShape();
            // Same as the ring layout, but for shape type 68 with its own fixed adjust values.
            if (shape != null && shape.getShapeType() == 68) {
                shape.setAdjustValue(0, 7560);
                shape.setAdjustValue(1, 5400);
            }
        }

        if (size == 1) {
            if (children[0] == null) return;
            children[0].setRotation(0.0f);
            children[0].setBounds(parentLeft + parentWidthLeftRight, parentTop + parentHeightLeftRight, parentMin, parentMin);
            return;
        }
        if (size == 2) {
            float r = parentWidth / 2.1f;
            if (r > parentHeight) {
                r = parentHeight;
            }
            float top = (parentHeight - r) / 2;
            if (children[0] != null) {
                children[0].setRotation(-90.0f);
                children[0].setBounds(parentLeft, parentTop + top, r, r);
            }
            if (children[1] == null) return;
            children[1].setRotation(90.0f);
            children[1].setBounds(parentLeft + parentWidth - r, parentTop + top, r, r);
            return;
        }

        float leftRight, x, y, top;
        if (size == 3) {
            float r = (float) (parentHeight / 2.0f);
            leftRight = (float) (parentWidth - r * 2.1547) / 2.0f;
            top = 0;
            if (leftRight < 0) {
                r = (float) (parentWidth / 2.1547);
                top = (parentHeight - r * 2) / 2;
                leftRight = 0;
            }
            x = (float) (r * 0.1547);

            if (children[0] != null) {
                children[0].setRotation(0.0f);
                children[0].setBounds((parentWidth - r) / 2.0f + parentLeft, parentTop + top, r, r);
            }

            if (children[1] != null) {
                children[1].setRotation(120.0f);
                children[1].setBounds(parentLeft + leftRight + x + r, parentTop + top + r, r, r);
            }

            if (children[2] == null) return;
            children[2].setRotation(240.0f);
            children[2].setBounds(parentLeft + leftRight, parentTop + top + r, r, r);
            return;
        }

        float shape_cx, shape_cy;
        if (size == 4) {
            shape_cx = (float) (parentMin * 0.4);
            shape_cy = (float) (parentMin * 0.4);

            x = (float) (shape_cx * 0.75);
            y = (float) (shape_cx * 0.5);

            if (children[0] != null) {
                children[0].setRotation(0.0f);
                children[0].setBounds(parentLeft + parentWidthLeftRight + x, parentTop + parentHeightLeftRight, shape_cx, shape_cy);
            }

            if (children[1] != null) {
                children[1].setRotation(90.0f);
                children[1].setBounds(parentLeft + parentWidthLeftRight + y + shape_cx,
                        parentTop + parentHeightLeftRight + x, shape_cx, shape_cy);
            }

            if (children[2] != null) {
                children[2].setRotation(180.0f);
                children[2].setBounds(parentLeft + parentWidthLeftRight + x,
                        parentTop + parentHeightLeftRight + y + shape_cy, shape_cx, shape_cy);
            }

            if (children[3] == null) return;
            children[3].setRotation(-90.0f);
            children[3].setBounds(parentLeft + parentWidthLeftRight,
                    parentTop + parentHeightLeftRight + x, shape_cx, shape_cy);
            return;
        }

        // 5个以上的元素计算公式
        float scale = 1.0f;
        if (size == 5) {
            scale = 1.07f;
        } else if (size == 7 || size == 8) {
            scale = 0.97f;
        }

        float test = (float) Math.cos(Math.PI / size * (size % 2)) + 1;
        float k = 360 / size;
        float startAngle = 90 - k * (size / 4);
        float endAngle = k * (size / 4 + size % 4 <= 0 ? 0 : 1) - 90;
        if (!(startAngle < startAngle)) {
            startAngle = endAngle;
        }
        // 整体高度，放不下时逐步缩小
        float shape_circle_cy = parentHeight;
        float halfSize;
        do {
            shape_cy = (float) (size * shape_circle_cy * scale / (2 * Math.PI + size * test * scale));
            shape_cx = shape_circle_cy - shape_cy * test;
            halfSize = shape_cx / 2;

            float shape_right = shape_cy + halfSize;
            float d = (2 * shape_right) * (float) Math.cos(Math.PI * startAngle / 180);
            if (d <= parentWidth) {
                break;
            }
            shape_circle_cy = (float) (shape_circle_cy * 0.99);

        } while (true);

        // 圆心纵坐标
        float shapeCircleTop = (parentHeight - shape_circle_cy) / 2 + shape_cy + halfSize;
        float shapeCircleLeft = parentWidth / 2;
        float angle;
        for (int i = 0; i < size; i++) {
            if (children[i] == null) continue;

            angle = (float) (360 * i / size);

            float nx, ny;
            double radians;
            // 4
            if (angle > 270) {
                radians = (angle - 270) * Math.PI / 180;
                nx = shapeCircleLeft - (float) Math.cos(radians) * shape_cy;
                ny = shapeCircleTop - (float) Math.sin(radians) * shape_cy;
            }
            // 3
            else if (angle > 180) {
                radians = (270 - angle) * Math.PI / 180;
                nx = shapeCircleLeft - (float) Math.cos(radians) * shape_cy;
                ny = (float) Math.sin(radians) * shape_cy + shapeCircleTop;
            }
            // 2
            else if (angle > 90) {
                radians = (angle - 90) * Math.PI / 180;
                nx = (float) Math.cos(radians) * shape_cy + shapeCircleLeft;
                ny = (float) Math.sin(radians) * shape_cy + shapeCircleTop;
            }
            // 1
            else {
                radians = (90 - angle) * Math.PI / 180;
                nx = (float) Math.cos(radians) * shape_cy + shapeCircleLeft;
                ny = shapeCircleTop - (float) Math.sin(radians) * shape_cy;
            }

            children[i].setRotation(angle);
            children[i].setBounds(nx + parentLeft - halfSize, ny + parentTop - halfSize, shape_cx, shape_cx);
        }
    }
}
