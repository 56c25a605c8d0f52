package app.layout;

import emo.editor.control.EditableObject;

public class RadialLayout implements Layout2 {

    // Places the child shapes of the item around a ring and fits the connector
    // shape attached to each child between neighbouring children.
    private static void arrangeRing(EditableObject item) {
        final EditableObject[] children = item.getChildShapes();
        final int count = children == null? 0: children.length;
        if(count == 0)
            return;
        final float originX = item.getX();
        final float originY = item.getY();
        final float originW = item.getWidth();
        final float originH = item.getHeight();

        // A single child gets a 2:1 cell centred in the item. The cell spans the full width unless
        // that is too tall, in which case it spans the full height instead. For example, 200x60
        // gives a 200x100 cell, which is too tall, so it becomes 120x60 at offsetX 40.
        if(count == 1) {
            if(children[0] == null)
                return;
            float cellW = originW;
            float cellH = originW / 2;
            float offsetX = 0f;
            float offsetY = (originH - cellH) / 2;
            if(offsetY < 0) {
                cellW = originH * 2;
                cellH = cellW / 2;
                offsetX = (originW - cellW) / 2;
                offsetY = 0f;
            }
            children[0].setRotation(0f);
            children[0].setBounds(originX + offsetX, originY + offsetY, cellW, cellH);
        } else if(count == 2) {
            // The two cells are stacked with a 1.3*cellH gap, so the column is 3.3*cellH tall. The
            // second cell starts at 2.3*cellH, and the connector sits in the gap rotated by +90 or
            // -90.
            float cellH = originH / 3.3f;
            float cellW = cellH * 2f;
            float offsetX = (originW - cellW) / 2f;
            float offsetY = 0f;
            // When the height-driven 2:1 cell is too wide, the width limits it. Then maxW plus
            // 0.07*maxW of margin on each side equals originW, because 1.14*maxW = originW. The
            // column is then centred vertically.
            float maxW = originW / 1.14f;
            if(cellW > maxW) {
                cellH = maxW / 2f;
                offsetY = (float)(originH - cellH * 3.3) / 2f;
                offsetX = (float)(maxW * 0.07);
                cellW = maxW;
            }
            float txtW = (float) (cellW * 0.52);
            float txtH = (float) (cellW * 0.175);
            // The connector is rotated a quarter turn, so this shifts its unrotated box to keep
            // the rotated box centred in the gap between cells.
            float txtOffsetX = (txtW - txtH) / 2f;
            if(children[0] != null) {
                children[0].setRotation(0f);
                children[0].setBounds(originX + offsetX, originY + offsetY, cellW, cellH);
                EditableObject[] child = children[0].getConnectors();
                if(child != null && child.length > 0 && child[0] != null) {
                    child[0].setRotation(90f);
                    child[0].setBounds(originX+offsetX+(cellW-txtH)/2f-txtOffsetX, originY + offsetY + cellH + 0.065f * cellW + txtOffsetX, txtW, txtH);
                }
            }
            if(children[1] != null) {
                children[1].setRotation(0f);
                children[1].setBounds(originX + offsetX, originY + offsetY + (float)(cellH * 2.3), cellW, cellH);
                EditableObject[] child = children[1].getConnectors();
                if (child != null && child.length > 0 && child[0] != null) {
                    child[0].setRotation(-90f);
                    child[0].setBounds(originX + offsetX + (cellW - txtH) / 2f - txtOffsetX, originY + offsetY + cellH + cellW * 0.065f + txtOffsetX, txtW, txtH);
                }
            }
        } else if(count == 3) {
            // Three cells sit in a triangle 2.65*cellW wide and 3.86*cellH tall. The bottom cells
            // start at 0 and at subX = 1.65*cellW, so the right one ends at 2.65*cellW. The bottom
            // row starts at subY = 2.86*cellH.
            float cellH = originH / 3.86f;
            float cellW = 2f * cellH;
            float offsetX = (float) (originW - 2.65 * cellW) / 2f;
            float offsetY = 0f;
            // A negative offset means the triangle is wider than the item, so the width drives the
            // size and the triangle is centred vertically.
            if (offsetX < 0f) {
                cellW = (float) (originW / 2.65);
                cellH = cellW / 2f;
                offsetX = 0f;
                offsetY = (originH - 3.86f * cellH) / 2;
            }
            float subX = (float) (cellW * 1.65);
            float subY = (float) (cellH * 2.86);
            float txtW = (float) (cellW * 0.52);
            float txtH = (float) (cellW * 0.175);

            // Clockwise and counter-clockwise use the same three cells in mirrored order.
            // Connector angles step by 120 degrees in the direction of travel, and each connector
            // lies between its child and the next one.
            if (item.isClockwise()) {
                if (children[0] != null) {
                    children[0].setRotation(0f);
                    children[0].setBounds((originW - cellW) / 2 + originX, offsetY + originY, cellW, cellH);
                    EditableObject[] child = children[0].getConnectors();
                    if (child != null && child.length > 0 && child[0] != null) {
                        child[0].setRotation(60f);
                        child[0].setBounds(offsetX + originX + (float) (cellW * 1.7375) - txtW / 2f, offsetY + originY + (float) (cellH * 1.93) - txtH / 2f, txtW, txtH);
                    }
                }
                if (children[1] != null) {
                    children[1].setRotation(0f);
                    children[1].setBounds(offsetX + originX + subX, offsetY + originY + subY, cellW, cellH);
                    EditableObject[] child = children[1].getConnectors();
                    if (child != null && child.length > 0 && child[0] != null) {
                        child[0].setRotation(180f);
                        child[0].setBounds(offsetX + originX + (float) (cellW * 1.065), offsetY + originY + subY + (cellH - txtH) / 2f, txtW, txtH);
                    }
                }
                if (children[2] != null) {
                    children[2].setRotation(0f);
                    children[2].setBounds(offsetX + originX, offsetY + originY + subY, cellW, cellH);
                    EditableObject[] child = children[2].getConnectors();
                    if (child != null && child.length > 0 && child[0] != null) {
                        child[0].setRotation(300f);
                        child[0].setBounds(offsetX + originX + (float) (cellW * 0.9125) - txtW / 2f, offsetY + originY + (float) (cellH * 1.93) - txtH / 2f, txtW, txtH);
                    }
                }
            } else {
                if (children[0] != null) {
                    children[0].setRotation(0f);
                    children[0].setBounds((originW - cellW) / 2 + originX, offsetY + originY, cellW, cellH);
                    EditableObject[] child = children[0].getConnectors();
                    if (child != null && child.length > 0 && child[0] != null) {
                        child[0].setRotation(120f);
                        child[0].setBounds(offsetX + originX + (float) (cellW * 0.9125) - txtW / 2f, offsetY + originY + (float) (cellH * 1.93) - txtH / 2f, txtW, txtH);
                    }
                }
                if (children[1] != null) {
                    children[1].setRotation(0f);
                    children[1].setBounds(offsetX + originX, offsetY + originY + subY, cellW, cellH);
                    EditableObject[] child = children[1].getConnectors();
                    if (child != null && child.length > 0 && child[0] != null) {
                        child[0].setRotation(0f);
                        child[0].setBounds(offsetX + originX + (float) (cellW * 1.065), offsetY + originY + subY + (cellH - txtH) / 2f, txtW, txtH);
                    }
                }
                if (children[2] != null) {
                    children[2].setRotation(0f);
                    children[2].setBounds(offsetX + originX + subX, offsetY + originY + subY, cellW, cellH);
                    EditableObject[] child = children[2].getConnectors();
                    if (child != null && child.length > 0 && child[0] != null) {
                        child[0].setRotation(240f);
                        child[0].setBounds(offsetX + originX + (float) (cellW * 1.7375) - txtW / 2f, offsetY + originY + (float) (cellH * 1.93) - txtH / 2f, txtW, txtH);
                    }
                }
            }
        } else if(count == 4) {
            // Four cells form a diamond 2.9226*cellW wide and 4.8452*cellH tall. Side cells start
            // at 1.9226*cellH, the right one at 1.9226*cellW, and the bottom one at 3.8452*cellH,
            // so it ends exactly at the height.
            float cellH = originH / 4.8452f;
            float cellW = 2f * cellH;
            float offsetX = (float) (originW - 2.9226 * cellW) / 2f;
            float offsetY = 0f;
            // Same fallback as the three-child case: when the diamond is too wide for the item,
            // the width drives the size and the diamond is centred vertically.
            if (offsetX < 0f) {
                cellW = (float) (originW / 2.9226);
                cellH = cellW / 2f;
                offsetX = 0f;
                offsetY = (originH - 4.8452f * cellH) / 2;
            }
            float txtW = (float) (cellW * 0.52);
            float txtH = (float) (cellW * 0.175);

            // Connectors sit at the four midpoints between neighbouring cells, rotated 45, 135,
            // 225 and 315 degrees. Their order, and the angle each one gets, reverses with
            // direction.
            if (item.isClockwise()) {
                if (children[0] != null) {
                    children[0].setRotation(0f);
                    children[0].setBounds((originW - cellW) / 2 + originX, offsetY + originY, cellW, cellH);
                    EditableObject[] child = children[0].getConnectors();
                    if (child != null && child.length > 0 && child[0] != null) {
                        child[0].setRotation(45f);
                        child[0].setBounds(offsetX + originX + (float) (cellW * 1.94195) - txtW / 2f, offsetY + originY + (float) (cellH * 1.4613) - txtH / 2f, txtW, txtH);
                    }
                }
                if (children[1] != null) {
                    children[1].setRotation(0f);
                    children[1].setBounds(offsetX + originX + (float) (cellW * 1.9226), offsetY + originY + (float) (cellH * 1.9226), cellW, cellH);
                    EditableObject[] child = children[1].getConnectors();
                    if (child != null && child.length > 0 && child[0] != null) {
                        child[0].setRotation(135f);
                        child[0].setBounds(offsetX + originX + (float) (cellW * 1.94195) - txtW / 2f, offsetY + originY + (float) (cellH * 3.3839) - txtH / 2f, txtW, txtH);
                    }
                }
                if (children[2] != null) {
                    children[2].setRotation(0f);
                    children[2].setBounds((originW - cellW) / 2 + originX, offsetY + originY + (float) (cellH * 3.8452), cellW, cellH);
                    EditableObject[] child = children[2].getConnectors();
                    if (child != null && child.length > 0 && child[0] != null) {
                        child[0].setRotation(225f);
                        child[0].setBounds(offsetX + originX + (float) (cellW * 0.98065) - txtW / 2f, offsetY + originY + (float) (cellH * 3.3839) - txtH / 2f, txtW, txtH);
                    }
                }
                if (children[3] != null) {
                    children[3].setRotation(0f);
                    children[3].setBounds(offsetX + originX, offsetY + originY + (float) (cellH * 1.9226), cellW, cellH);
                    EditableObject[] child = children[3].getConnectors();
                    if (child != null && child.length > 0 && child[0] != null) {
                        child[0].setRotation(315f);
                        child[0].setBounds(offsetX + originX + (float) (cellW * 0.98065) - txtW / 2f, offsetY + originY + (float) (cellH * 1.4613) - txtH / 2f, txtW, txtH);
                    }
                }
            } else {
                if (children[0] != null) {
                    children[0].setRotation(0f);
                    children[0].setBounds((originW - cellW) / 2 + originX, offsetY + originY, cellW, cellH);
                    EditableObject[] child = children[0].getConnectors();
                    if (child != null && child.length > 0 && child[0] != null) {
                        child[0].setRotation(135f);
                        child[0].setBounds(offsetX + originX + (float) (cellW * 0.98065) - txtW / 2f, offsetY + originY + (float) (cellH * 1.4613) - txtH / 2f, txtW, txtH);
                    }
                }
                if (children[1] != null) {
                    children[1].setRotation(0f);
                    children[1].setBounds(offsetX + originX, offsetY + originY + (float) (cellH * 1.9226), cellW, cellH);
                    EditableObject[] child = children[1].getConnectors();
                    if (child != null && child.length > 0 && child[0] != null) {
                        child[0].setRotation(45f);
                        child[0].setBounds(offsetX + originX + (float) (cellW * 0.98065) - txtW / 2f, offsetY + originY + (float) (cellH * 3.3839) - txtH / 2f, txtW, txtH);
                    }
                }
                if (children[2] != null) {
                    children[2].setRotation(0f);
                    children[2].setBounds((originW - cellW) / 2 + originX, offsetY + originY + (float) (cellH * 3.8452), cellW, cellH);
                    EditableObject[] child = children[2].getConnectors();
                    if (child != null && child.length > 0 && child[0] != null) {
                        child[0].setRotation(315f);
                        child[0].setBounds(offsetX + originX + (float) (cellW * 1.94195) - txtW / 2f, offsetY + originY + (float) (cellH * 3.3839) - txtH / 2f, txtW, txtH);
                    }
                }
                if (children[3] != null) {
                    children[3].setRotation(0f);
                    children[3].setBounds(offsetX + originX + (float) (cellW * 1.9226), offsetY + originY + (float) (cellH * 1.9226), cellW, cellH);
                    EditableObject[] child = children[3].getConnectors();
                    if (child != null && child.length > 0 && child[0] != null) {
                        child[0].setRotation(225f);
                        child[0].setBounds(offsetX + originX + (float) (cellW * 1.94195) - txtW / 2f, offsetY + originY + (float) (cellH * 1.4613) - txtH / 2f, txtW, txtH);
                    }
                }
            }
        } else {
            // m is 2 for an even count, because cos 0 is 1. For an odd count it is 1 +
            // cos(pi/count), for example about 1.809 for 5 children. It sets how much of the
            // height the ring's vertical span uses.
            float m = (float)Math.cos((Math.PI / count) * (count % 2)) + 1;
            int angle = 360 / count;
            float startAngle = 90-angle*(count/4);
            float endAngle = angle * (count/4 + count%4 <= 0? 0: 1) - 90;
            float w;
            float h;
            if(!(startAngle < startAngle))
                startAngle = endAngle;
            // shrink the ring until its widest extent fits the item's width
            for(w = originH;;w*=0.99) {
                h = 3.5f * count;
                // rOut is the ring radius and rIn is the child height, with child width 2*rIn. For
                // example, count 6 gives h 21 and m 2; with w 100 that yields rOut =
                // 2100/(42+6.283), about 43.49, and rIn = 100 - 86.98, about 13.02.
                float rOut = (h * w / (float)(h*m+Math.PI*2));
                float rIn = w - m * rOut;
                if(2 * (float)Math.cos(startAngle*Math.PI/180) * (rOut+rIn) <= originW) {
                    float centerX = originW / 2;
                    // Centres the ring vertically within the item height, using the shrunk w.
                    float centerY = (originH-w)/2+rOut+rIn/2;
                    float txtW = (float) (rIn * 1.04);
                    float txtH = (float) (rIn * 0.35);
                    EditableObject[] prevChild = null;
                    // Half the angular step between children. It turns each connector to the
                    // direction midway between its two neighbours.
                    int offset = 180/count;
                    float lastX = 0f;
                    float lastY = 0f;
                    float firstX = 0f;
                    float firstY = 0f;
                    float x = 0f;
                    float y = 0f;

                    if(item.isClockwise()) {
                        // Angle 0 is at the top and grows clockwise. Each quadrant branch converts
                        // it to an offset from the centre, where y grows downward.
                        for (int i = 0; i < count; i++) {
                            if (children[i] == null)
                                continue;
                            angle = i * 360 / count;
                            if (angle > 270) {
                                x = centerX - (float) Math.cos((angle - 270) * Math.PI / 180) * rOut;
                                y = centerY - (float) Math.sin((angle - 270) * Math.PI / 180) * rOut;
                            } else if (angle > 180) {
                                x = centerX - (float) Math.cos((270 - angle) * Math.PI / 180) * rOut;
                                y = centerY + (float) Math.sin((270 - angle) * Math.PI / 180) * rOut;
                            } else if (angle > 90) {
                                x = centerX + (float) Math.cos((angle - 90) * Math.PI / 180) * rOut;
                                y = centerY + (float) Math.sin((angle - 90) * Math.PI / 180) * rOut;
                            } else {
                                x = centerX + (float) Math.cos((90 - angle) * Math.PI / 180) * rOut;
                                y = centerY - (float) Math.sin((90 - angle) * Math.PI / 180) * rOut;
                            }
                            children[i].setRotation(0f);
                            // The child box is 2*rIn by rIn and centred on its ring point.
                            children[i].setBounds(originX + x - rIn, originY + y - rIn / 2f, rIn * 2f, rIn);
                            // The previous child's connector goes at the midpoint between the
                            // previous and current ring points. Because null children are skipped,
                            // a connector can span across a skipped slot.
                            if (prevChild != null && prevChild.length > 0 && prevChild[0] != null) {
                                prevChild[0].setRotation(angle - offset);
                                prevChild[0].setBounds(originX + ((x < lastX) ? ((lastX - x) / 2f + x) : (lastX + (x - lastX) / 2f)) - txtW / 2f,
                                        originY + ((y < lastY) ? (y + (lastY - y) / 2f) : (lastY + (y - lastY) / 2f)) - txtH / 2f, txtW, txtH);
                            }
                            prevChild = children[i].getConnectors();

                            // The last child's connector closes the ring at the midpoint back to
                            // the first child's point.
                            if (i == count - 1 && prevChild != null && prevChild.length > 0 && prevChild[0] != null) {
                                prevChild[0].setRotation(angle + offset);
                                prevChild[0].setBounds(originX + (x < firstX ? ((firstX - x) / 2f + x) : (firstX + (x - firstX) / 2f)) - txtW / 2f,
                                        originY + (y < firstY ? ((firstY - y) / 2f + y) : (firstY + (y - firstY) / 2f)) - txtH / 2f, txtW, txtH);
                            }

                            // The first and last points are recorded only after the connector
                            // steps, so the closing step reads the earlier values.
                            if(i == 0) {
                                firstX = x;
                                firstY = y;
                            }
                            lastX = x;
                            lastY = y;
                        }
                    } else {
                        for (int i = 0; i < count; i++) {
                            if (children[i] == null)
                                continue;
                            // Counter-clockwise mirrors the angles as 360 - i*step, starting at
                            // the top. The connector rotation is therefore flipped by 180 degrees
                            // relative to the clockwise branch.
                            angle = 360 - i * 360 / count;
                            if (angle > 270) {
                                x = centerX - (float) Math.cos((angle - 270) * Math.PI / 180) * rOut;
                                y = centerY - (float) Math.sin((angle - 270) * Math.PI / 180) * rOut;
                            } else if (angle > 180) {
                                x = centerX - (float) Math.cos((270 - angle) * Math.PI / 180) * rOut;
                                y = centerY + (float) Math.sin((270 - angle) * Math.PI / 180) * rOut;
                            } else if (angle > 90) {
                                x = centerX + (float) Math.cos((angle - 90) * Math.PI / 180) * rOut;
                                y = centerY + (float) Math.sin((angle - 90) * Math.PI / 180) * rOut;
                            } else {
                                x = centerX + (float) Math.cos((90 - angle) * Math.PI / 180) * rOut;
                                y = centerY - (float) Math.sin((90 - angle) * Math.PI / 180) * rOut;
                            }

                            children[i].setRotation(0f);
                            children[i].setBounds(originX + x - rIn, originY + y - rIn / 2f, rIn * 2f, rIn);
                            if (prevChild != null && prevChild.length > 0 && prevChild[0] != null) {
                                prevChild[0].setRotation(angle + offset - 180);
                                prevChild[0].setBounds(originX + ((x < lastX) ? ((lastX - x) / 2f + x) : (lastX + (x - lastX) / 2f)) - txtW / 2f,
                                        originY + ((y < lastY) ? ((lastY - y) / 2f + y) : (lastY + (y - lastY) / 2f)) - txtH / 2f, txtW, txtH);
                            }
                            prevChild = children[i].getConnectors();

                            if(i == count - 1 && prevChild != null && prevChild.length > 0 && prevChild[0] != null) {
                                prevChild[0].setRotation(angle-offset-180);
                                prevChild[0].setBounds(originX + (x < firstX? ((firstX-x)/2f + x):(firstX + (x - firstX)/2f)) - txtW/2f,
                                        originY + (y < firstY? ((firstY-y)/2f + y):(firstY + (y - firstY)/2f)) - txtH/2f, txtW, txtH);
                            }

                            if(i == 0) {
                                firstY = y;
                                firstX = x;
                            }
                            lastX = x;
                            lastY = y;
                        }
                    }
                    // Stops shrinking once one layout pass has been applied.
                    break;
                }
            }
        }
    }
}
