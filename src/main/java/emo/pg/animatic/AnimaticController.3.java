package emo.pg.animatic;

import android.graphics.Matrix;
import com.android.a.a.ae;
import com.android.a.a.ag;
import com.android.a.a.d_2;
import com.android.a.a.q;

import emo.commonkit.ChartAttributes;
import emo.editor.control.EditableObject;
import emo.pg.model.shape.TextAnimation;
import emo.pg.ptext.TextAnimUtilities;
import emo.pg.ptext.WordInfo;
import emo.simpletext.control.FontSizeUtil;
import app.wp.control.TextObject;
import emo.wp.layout.FlowRootView;
import java.util.Hashtable;
import java.util.Vector;

public class AnimaticController implements DrawingState, LayoutConfig{

	public ag backdrop                          ;
	public ag endClip                           ;
	public int currentIndex                     ;
	private boolean enabled                     ;
	private transient boolean skipWords         ;
	private int mode                            ;
	private SlideView slideView                 ;
	private emo.commonkit.ink.PathView ink      ;
	private int baseIndex                       ;
	private q paintContext                      ;
	private int[][] layoutTable                 ;
	private Vector <TextAnimation> shapeList    ;
	private int pageIndexes[]                   ;
	private boolean needsRestore                ;
	private Hashtable<Integer, ae> boundsCache  ;
	private double [] rotations                 ;
	private boolean clipEnabled                 ;
	private EditableObject [] shapes            ;
	private ae fullClip                         ;
	private int [][] shapeFlags                 ;
	private int  cellData[][]                   ;
	private boolean disableHelper               ;
	private  ag mainAnimation                   ;
	private com.android.a.a.d.a frameTransform  ;
	private int[][] rangeTable                  ;
	private Vector<int[]> rangeList             ;
	private boolean animating                   ;
	private float[][] offsets                   ;
	public com.android.a.a.g extraB             ;
	public String effectName                    ;
	public float effectAmount                   ;
	public int   delay                          ;
	public Matrix matrix                        ;
	private double scaleX                       = 1.0;
	private double scaleY                       = 1.0;
	boolean dirty                               = false ;

	public interface AnimationCallback {
		void onStart();

		void onFrame(int frame);

		void onPause();

		void onFinish();
	}

	/**
	 * Paints one paragraph of shape shapeIndex in one of three ways: with no text animation, word
	 * by word for textAnimMode 0, or per animated range for textAnimMode above 0. Every exit puts
	 * savedTransform back and clears extraB.
	 */
	private void paintAnimatedParagraph(emo.commonkit.font.FontGraphics fontGraphics,
										int shapeIndex,
										int paragraphIndex,
										TextAnimation textAnim,
										int[] flags,
										int fillColor) {
		// Each return path restores this, so any translate, scale or rotate done here never
		// reaches the next paragraph.
		com.android.a.a.d.a savedTransform = fontGraphics.getTransform();
		int paraStride = 10;
		// Per-paragraph records in cellData are 10 ints wide and start at 20. Paragraph 2 starts
		// at 40, and its origin sits at 48 and 49. These are the same slots updateParagraphBounds
		// fills at index p*10+28 and p*10+29.
		int paraBase = paragraphIndex * paraStride;
		int paraOffset = paraBase + 20;

		int originX = cellData[shapeIndex][paraOffset + 8];
		int originY = cellData[shapeIndex][paraOffset + 9];

		if (shapeFlags[shapeIndex][6] != 0 || shapeFlags[shapeIndex][7] != 0) {
			fontGraphics.translate(shapeFlags[shapeIndex][6], shapeFlags[shapeIndex][7]);
		}

		if ((textAnim == null || textAnim.getEffectType() != 2 || textAnim.getAnimateType() != 2)
				&& cellData[shapeIndex] != null) {
			int rawScaleX = shapeFlags[shapeIndex][8];
			int rawScaleY = shapeFlags[shapeIndex][9];

			// Each value packs an anchor (above 10000) and a scale percentage (below 10000)
			if (rawScaleX != 0 && rawScaleY != 0) {
				// Example: 1500150 / 10000 = 150, which gives an anchor of 1.5. 1500150 % 10000 =
				// 150, which gives a scale of 1.5. Translating, scaling and then translating back
				// scales about the anchor instead of about the origin.
				int scaleXScaled = rawScaleX / 10000;
				int scaleYScaled = rawScaleY / 10000;
				double translateX = (double) scaleXScaled / 100.0;
				double translateY = (double) scaleYScaled / 100.0;

				fontGraphics.translate(translateX, translateY);

				double residualScaleX = (double) (rawScaleX % 10000) / 100.0;
				double residualScaleY = (double) (rawScaleY % 10000) / 100.0;
				fontGraphics.scale(residualScaleX, residualScaleY);

				fontGraphics.translate(-translateX, -translateY);
			}
		}

		com.android.a.a.g cellColor;
		// 721 is the value updateParagraphBounds writes into slots 24 and 25. With it, the colour
		// comes from the first of the paragraph's three offsets floats, and a colour is only made
		// when that float is non-zero.
		if (fillColor == 721) {
			cellColor = extraB;
			if (cellColor == null
					&& offsets[shapeIndex] != null
					&& offsets[shapeIndex][paragraphIndex * 3] != 0.0f) {
				cellColor = new com.android.a.a.g((int) offsets[shapeIndex][paragraphIndex * 3], true);
				extraB = cellColor;
			}
		} else {
			cellColor = extraB;
			if (cellColor == null) {
				cellColor = new com.android.a.a.g(fillColor, true);
				extraB = cellColor;
			}
		}

		// -1 means no effect amount is set. updateParagraphBounds writes -1 into this slot, so a
		// paragraph only supplies an amount after something else has stored one.
		if (effectAmount == -1.0f) {
			if (offsets[shapeIndex] != null
					&& offsets[shapeIndex][paragraphIndex * 3 + 1] != -1.0f) {
				effectAmount = offsets[shapeIndex][paragraphIndex * 3 + 1];
			}
		}

		// The third float holds delay bits. Bits 1, 2 and 4 are each passed to getAnimationAttr as
		// a separate 0 or 1 flag.
		if (delay == 0
				&& offsets[shapeIndex] != null
				&& offsets[shapeIndex][paragraphIndex * 3 + 2] != 0.0f) {
			delay = (int) offsets[shapeIndex][paragraphIndex * 3 + 2];
		}

		if (textAnim == null) {
			// The clip is saved before endClip narrows it, and restored after painting.
			Object savedClip = d_2.a(fontGraphics);

			if (endClip != null) {
				fontGraphics.clip(endClip);
			}

			EditableObject shape = shapes[shapeIndex];
			com.android.a.a.g overrideColor = extraB;
			int animationMask = delay;

			emo.simpletext.model.AttributeSet apparition =
					TextAnimUtilities.getAnimationAttr(
							shape,
							overrideColor,
							(animationMask & 1) != 0 ? 1 : 0,
							(animationMask & 2) != 0 ? 1 : 0,
							(animationMask & 4) != 0 ? 1 : 0,
							effectName,
							effectAmount);

			// rotations holds four doubles per shape: slot 1 is the angle and slots 2 and 3 are
			// the centre. Rotation applies only when shapeFlags slot 2 is 1. It is undone with the
			// negated angle about the same centre.
			double rotationAngle = rotations[shapeIndex * 4 + 1];
			boolean applyRotation = rotationAngle != 0.0
					&& shapeFlags[shapeIndex][2] == 1;

			if (applyRotation) {
				fontGraphics.rotate(
						rotations[shapeIndex * 4 + 1],
						rotations[shapeIndex * 4 + 2],
						rotations[shapeIndex * 4 + 3]);
			}

			TextAnimUtilities.paintParagraphView(
					shapes[shapeIndex],
					paragraphIndex,
					fontGraphics,
					originX,
					originY,
					(float) scaleX,
					apparition,
					disableHelper);

			if (applyRotation) {
				fontGraphics.rotate(
						-rotations[shapeIndex * 4 + 1],
						rotations[shapeIndex * 4 + 2],
						rotations[shapeIndex * 4 + 3]);
			}

			// Clearing extraB makes the next paragraph pick its own colour instead of inheriting
			// this one.
			extraB = null;
			fontGraphics.setTransform(savedTransform);
			d_2.a(fontGraphics, savedClip);
			return;
		}

		WordInfo[] words = textAnim.getWordInfos();
		int textAnimMode = textAnim.getTextAnimMode();

		// A paragraph whose slot 7 is 1 is not painted here. The same goes for one whose slot 3 is
		// 3 while skipWords is set.
		if (textAnimMode == 0
				&& (cellData[shapeIndex][paraOffset + 3] != 3 || !skipWords)
				&& cellData[shapeIndex][paraOffset + 7] != 1) {

			Object savedClip = d_2.a(fontGraphics);

			if (endClip != null) {
				fontGraphics.clip(endClip);
			}

			emo.commonkit.font.FontGraphics targetGraphics = fontGraphics;

			// With no clip at all, fullClip is installed so painting stays bounded.
			if (targetGraphics.getClip() == null) {
				d_2.a(targetGraphics, fullClip);
			}

			EditableObject shape = shapes[shapeIndex];
			com.android.a.a.g overrideColor = extraB;
			int animationMask = delay;

			emo.simpletext.model.AttributeSet apparition =
					TextAnimUtilities.getAnimationAttr(
							shape,
							overrideColor,
							(animationMask & 1) != 0 ? 1 : 0,
							(animationMask & 2) != 0 ? 1 : 0,
							(animationMask & 4) != 0 ? 1 : 0,
							effectName,
							effectAmount);

			double rotationAngle = rotations[shapeIndex * 4 + 1];
			boolean applyRotation = rotationAngle != 0.0
					&& shapeFlags[shapeIndex][2] == 1;

			if (applyRotation) {
				targetGraphics.rotate(
						rotations[shapeIndex * 4 + 1],
						rotations[shapeIndex * 4 + 2],
						rotations[shapeIndex * 4 + 3]);
			}

			if (effectAmount != -1.0f) {
				dirty = true;

				TextAnimation wordAnim = textAnim;
				WordInfo[] animWords = words;

				// Without words of its own, use those of the first grouped animation that has some
				if (words == null) {
					// flags[1] is the number of grouped animations, and flags[2] onward are their
					// indices into shapeList. The search starts at the second entry.
					int groupCount = flags[1];
					for (int gi = 1; gi < groupCount; gi++) {
						TextAnimation candidate = shapeList.get(flags[gi + 2]);
						WordInfo[] candidateWords = candidate.getWordInfos();
						if (candidateWords != null) {
							wordAnim = candidate;
							animWords = candidateWords;
							break;
						}
					}
				}

				int startWord = 0;
				int totalWords = animWords != null ? animWords.length : 0;

				// A paragraph range is the pair [first word, end]. The end is used as an exclusive
				// bound. Without a range, all words are painted.
				Hashtable paraMap = wordAnim.getParagraphRanges();

				if (paraMap != null) {
					int[] range = (int[]) paraMap.get(paragraphIndex);
					if (range != null) {
						startWord = range[0];
						totalWords = range[1];
					}
				}

				int endIndex = wordAnim.getEndFrame();
				int currentFrame = baseIndex;
				// Frames past the animation's end are clamped to its last frame, so words hold
				// their final position.
				if (currentFrame >= endIndex) {
					currentFrame = endIndex - 1;
				}

				for (int wi = startWord; wi < totalWords; wi++) {
					WordInfo word = animWords[wi];
					float drawX = word.getCurrentPosX(currentFrame - wordAnim.getStartFrame());
					float drawY = word.getCurrentPosY(currentFrame - wordAnim.getStartFrame());

					TextAnimUtilities.paintWord(
							animWords[wi],
							shapes[shapeIndex],
							paragraphIndex,
							targetGraphics,
							drawX,
							drawY,
							(float) scaleX,
							apparition);
				}
			} else {
				TextAnimUtilities.paintParagraphView(
						shapes[shapeIndex],
						paragraphIndex,
						targetGraphics,
						cellData[shapeIndex][paraBase + 28],
						cellData[shapeIndex][paraBase + 29],
						(float) scaleX,
						apparition,
						disableHelper);
			}

			if (applyRotation) {
				targetGraphics.rotate(
						-rotations[shapeIndex * 4 + 1],
						rotations[shapeIndex * 4 + 2],
						rotations[shapeIndex * 4 + 3]);
			}

			d_2.a(targetGraphics, savedClip);
		}

		if (textAnimMode > 0) {
			boolean useDefaultRect = true;

			// rangeTable has one entry per grouped animation, each a pair [first word, last word]
			// with both ends inclusive. Null entries are skipped.
			if (rangeTable != null) {
				int rangeCount = rangeTable.length;

				for (int ri = 0; ri < rangeCount; ri++) {
					if (rangeTable[ri] == null) {
						continue;
					}

					TextAnimation rangeAnim = shapeList.get(flags[ri + 2]);
					words = rangeAnim.getWordInfos();

					int wordCount = words != null ? words.length : 0;
					float wordSpeed = rangeAnim.getWordDelay();
					int startFrame = rangeAnim.getStartFrame();
					int loopDuration = rangeAnim.getDuration();

					int startWord = rangeTable[ri][0];
					boolean wordsReplaced = false;

					while (startWord <= rangeTable[ri][1]) {
						com.android.a.a.h oldComposite = fontGraphics.getComposite();
						com.android.a.a.d.a oldTransform = fontGraphics.getTransform();
						Object savedClip = d_2.a(fontGraphics);

						// Effect state is reset for every word, so one word's colour, clip or
						// delay does not carry over to the next word.
						currentIndex = 0;
						backdrop = null;
						endClip = null;
						extraB = null;
						effectAmount = -1.0f;
						delay = 0;
						effectName = null;

						int currentFrame = baseIndex;
						// Each word starts wordSpeed frames after the previous one. With
						// startFrame 10, frame 25, duration 10, word 3 and speed 2, the result is
						// (15 % 10) - 6 = -1, so the loop stops. A zero duration throws
						// ArithmeticException.
						int frame = currentFrame < startFrame
								? -1
								: (int) (((currentFrame - startFrame) % loopDuration) - (startWord * wordSpeed));

						// Later words start even later, so the first word not yet started, or past
						// the end, ends this range.
						if (frame < 0 || startWord > wordCount - 1) {
							break;
						}

						fontGraphics = computeRectWithOffset(
								fontGraphics,
								flags,
								frame + startFrame,
								shapeIndex,
								2,
								paragraphIndex);

						if (clipEnabled) {
							// With clipping on and skipWords set, the whole paragraph is abandoned
							// unless flag bit 4 is set.
							if (skipWords && (flags[0] & 4) == 0) {
								extraB = null;
								fontGraphics.setTransform(savedTransform);
								return;
							}

							if (needsRestore) {
								restoreBackup();
							}

							if (endClip != null) {
								com.android.a.a.d.a clipTransform = new com.android.a.a.d.a();
								clipTransform.g(
										words[startWord].getX2()
												* scaleX,
										words[startWord].getY2()
												* scaleY);
								fontGraphics.clip(clipTransform.a(endClip));
							}

							com.android.a.a.g effectFillColor = extraB;
							if (effectFillColor == null && fillColor != 721) {
								effectFillColor = new com.android.a.a.g(fillColor, true);
							}
							extraB = effectFillColor;

							// Each range animation builds its graphics, transform and attributes
							// only once. Later words and the rangeList pass reuse them.
							if (rangeAnim.getGraphics() == null) {
								com.android.a.a.d.a oldAnimTransform = fontGraphics.getTransform();
								Object animClip = d_2.a(fontGraphics);
								fontGraphics.setTransform(frameTransform);

								d_2.a(fontGraphics, mainAnimation);

								fontGraphics = buildFrame(fontGraphics, flags, shapeIndex, ri);

								if (shapeFlags[shapeIndex][6] != 0
										|| shapeFlags[shapeIndex][7] != 0) {
									fontGraphics.translate(
											shapeFlags[shapeIndex][6],
											shapeFlags[shapeIndex][7]);
								}

								if (fontGraphics.getClip() == null) {
									d_2.a(fontGraphics, fullClip);
								}

								boolean applyRotation = rotations[shapeIndex * 4 + 1] != 0.0
										&& shapeFlags[shapeIndex][2] == 1;

								if (applyRotation) {
									fontGraphics.rotate(
											rotations[shapeIndex * 4 + 1],
											rotations[shapeIndex * 4 + 2],
											rotations[shapeIndex * 4 + 3]);
								}

								rangeAnim.setGraphics(fontGraphics);
								rangeAnim.setTransform(fontGraphics.getTransform());

								// Building the cached graphics must not change the state used for
								// the current word, so transform and clip go back here.
								fontGraphics.setTransform(oldAnimTransform);
								d_2.a(fontGraphics, animClip);

								com.android.a.a.g newEffectColor = extraB;
								// When slot 23 is below 2, the colour stored in slot 25 replaces
								// the fill colour.
								if (cellData[shapeIndex][paraBase + 23] < 2) {
									fillColor = cellData[shapeIndex][paraBase + 25];
									newEffectColor =
											new com.android.a.a.g(fillColor, true);
								} else if (newEffectColor == null && fillColor != 721) {
									newEffectColor = new com.android.a.a.g(fillColor, true);
								}

								emo.simpletext.model.AttributeSet attr =
										TextAnimUtilities.getAnimationAttr(
												shapes[shapeIndex],
												newEffectColor,
												(delay & 1) != 0 ? 1 : 0,
												(delay & 2) != 0 ? 1 : 0,
												(delay & 4) != 0 ? 1 : 0,
												effectName,
												effectAmount);

								rangeAnim.setAnimationAttr(attr);
							}

							if (fontGraphics.getClip() == null) {
								d_2.a(fontGraphics, fullClip);
							}

							emo.simpletext.model.AttributeSet apparition =
									TextAnimUtilities.getAnimationAttr(
											shapes[shapeIndex],
											extraB,
											(delay & 1) != 0 ? 1 : 0,
											(delay & 2) != 0 ? 1 : 0,
											(delay & 4) != 0 ? 1 : 0,
											effectName,
											effectAmount);

							boolean applyRotation = rotations[shapeIndex * 4 + 1] != 0.0
									&& shapeFlags[shapeIndex][2] == 1;

							if (applyRotation) {
								fontGraphics.rotate(
										rotations[shapeIndex * 4 + 1],
										rotations[shapeIndex * 4 + 2],
										rotations[shapeIndex * 4 + 3]);
							}

							float drawX;
							float drawY;

							if (effectAmount != -1.0f) {

								// Only the first word looks for a started animation of build type
								// 2. It searches from the last group entry backwards and takes
								// that animation's words for the rest of the range.
								if (!wordsReplaced
										&& rangeAnim.getBuildType() != 2) {
									for (int rectIndex = rangeCount - 1;
										 rectIndex >= 0;
										 rectIndex--) {

										TextAnimation lastAnim =
												shapeList.get(flags[rectIndex + 2]);

										if (lastAnim.getBuildType() != 2) {
											continue;
										}

										if (baseIndex >= lastAnim.getStartFrame()) {
											words = lastAnim.getWordInfos();
											wordsReplaced = true;
											break;
										}
									}
								}

								// paraOffset is passed where a frame is expected.
								drawX = words[startWord].getCurrentPosX(paraOffset);
								drawY = words[startWord].getCurrentPosY(paraOffset);

								TextAnimUtilities.paintWord(
										words[startWord],
										shapes[shapeIndex],
										paragraphIndex,
										fontGraphics,
										drawX,
										drawY,
										(float) scaleX,
										apparition);
							} else {
								drawX = words[startWord].getX2();
								drawY = words[startWord].getY2();

								TextAnimUtilities.paintWord(
										words[startWord],
										shapes[shapeIndex],
										paragraphIndex,
										fontGraphics,
										drawX,
										drawY,
										(float) scaleX,
										apparition);
							}

							if (applyRotation) {
								fontGraphics.rotate(
										-rotations[shapeIndex * 4 + 1],
										rotations[shapeIndex * 4 + 2],
										rotations[shapeIndex * 4 + 3]);
							}

							// Composite, transform and clip are restored after every word, so each
							// word starts from the same state.
							fontGraphics.setComposite(oldComposite);
							fontGraphics.setTransform(oldTransform);
							d_2.a(fontGraphics, savedClip);
						}

						startWord++;
					}

					useDefaultRect = false;
				}
			}

			// If no range was painted, the paragraph ends here unless flag bit 4 is set.
			if (useDefaultRect && (flags[0] & 4) == 0) {
				extraB = null;
				fontGraphics.setTransform(savedTransform);
				return;
			}

			int range2Count = rangeList.size();
			// rangeList entries are [start, end, group slot]. Entries with end below start are
			// skipped.
			for (int range2Index = 0; range2Index < range2Count; range2Index++) {
				int[] range2 = rangeList.get(range2Index);

				if (range2[1] >= range2[0]) {
					TextAnimation rangeAnim = shapeList.get(flags[range2[2] + 2]);

					if (rangeAnim.getGraphics() == null) {
						com.android.a.a.g effectFillColor = extraB;

						com.android.a.a.d.a oldAnimTransform = fontGraphics.getTransform();
						Object animClip = d_2.a(fontGraphics);
						fontGraphics.setTransform(frameTransform);

						d_2.a(fontGraphics, mainAnimation);

						fontGraphics = buildFrame(fontGraphics, flags, shapeIndex, range2Index);

						if (shapeFlags[shapeIndex][6] != 0
								|| shapeFlags[shapeIndex][7] != 0) {
							fontGraphics.translate(
									shapeFlags[shapeIndex][6],
									shapeFlags[shapeIndex][7]);
						}

						if (fontGraphics.getClip() == null) {
							d_2.a(fontGraphics, fullClip);
						}

						boolean applyRotation = rotations[shapeIndex * 4 + 1] != 0.0
								&& shapeFlags[shapeIndex][2] == 1;

						if (applyRotation) {
							fontGraphics.rotate(
									rotations[shapeIndex * 4 + 1],
									rotations[shapeIndex * 4 + 2],
									rotations[shapeIndex * 4 + 3]);
						}

						rangeAnim.setGraphics(fontGraphics);
						rangeAnim.setTransform(fontGraphics.getTransform());

						fontGraphics.setTransform(oldAnimTransform);
						d_2.a(fontGraphics, animClip);

						if (extraB == null && fillColor != 721) {
							extraB = new com.android.a.a.g(fillColor, true);
						}

						emo.simpletext.model.AttributeSet apperence =
								TextAnimUtilities.getAnimationAttr(
										shapes[shapeIndex],
										extraB,
										(delay & 1) != 0 ? 1 : 0,
										(delay & 2) != 0 ? 1 : 0,
										(delay & 4) != 0 ? 1 : 0,
										effectName,
										effectAmount);

						rangeAnim.setAnimationAttr(apperence);

						// The range's colour is kept only in its attributes, and extraB returns to
						// the value it had before.
						extraB = effectFillColor;
					}

					// Build type 2 paints every word at its last position. Other types paint the
					// range as a single word.
					if (textAnim.getBuildType() == 2) {
						for (int wi = range2[0]; wi <= range2[1]; wi++) {
							rangeAnim.getGraphics().setTransform(rangeAnim.getTransform());

							TextAnimUtilities.paintWord(
									words[wi],
									shapes[shapeIndex],
									paragraphIndex,
									rangeAnim.getGraphics(),
									words[wi].getLastPosX(),
									words[wi].getLastPosY(),
									(float) scaleX,
									rangeAnim.getAnimationAttr());
						}
					} else {
						int wi = range2[0];
						// The first word's end offset is saved because it is temporarily widened
						// to cover the whole range.
						long endPos = words[wi].getEndoffset();

						// The end is clamped to the last word. This change is written back into
						// the rangeList entry.
						if (range2[1] >= words.length) {
							range2[1] = words.length - 1;
						}

						// Shrink the range back to the last word of this paragraph
						while (words[range2[1]].getParaindex() != paragraphIndex
								&& range2[1] > 0) {
							range2[1]--;
						}

						matrix = null;

						rangeAnim.getGraphics().setTransform(rangeAnim.getTransform());

						// Paint the whole range as one word, then restore its end offset
						words[wi].setEndoffset(words[range2[1]].getEndoffset());

						TextAnimUtilities.paintWord(
								words[wi],
								shapes[shapeIndex],
								paragraphIndex,
								rangeAnim.getGraphics(),
								words[wi].getX2(),
								words[wi].getY2(),
								(float) scaleX,
								rangeAnim.getAnimationAttr());

						words[wi].setEndoffset(endPos);
					}
				}
			}
		}

		fontGraphics.setTransform(savedTransform);
		extraB = null;
	}

	/**
	 * Fills the per-paragraph slots of index, at stride 10 from 20, with origin and colour
	 * defaults. It also caches padded, scaled and optionally rotated paragraph bounds in
	 * boundsCache, and clears each paragraph's effect amount. The method returns without changes
	 * when the shape has no text.
	 */
	private void updateParagraphBounds(EditableObject shape, int[] index, int beginVisibleIndex) {
		com.android.a.a.d.p p = shape.getPosition();
		TextObject textObject = (TextObject) shape.getTextContent();

		if (textObject == null) {
			return;
		}

		app.doors.AttributeTable attrTab = shape.getAttributeTable();
		int type = shape.getAttributeType();
		int pos = shape.getAttributeIndex();

		// The offset and gap are attributes of the shape, scaled up and added to its position to
		// give the origin of the text.
		double offset = FontSizeUtil.scaleUp(ChartAttributes.getOffset(attrTab, type, pos));
		double gap = FontSizeUtil.scaleUp(ChartAttributes.getGap(attrTab, type, pos));

		double beginX = p.a() + offset;
		double beginY = p.b() + gap;

		FlowRootView rootView = textObject.getView();
		FlowRootView rootView2 = textObject.getView();
		emo.editor.view.layout.LayoutView paragraphView = TextAnimUtilities.getParagraphView(rootView2, 0);

		int direction = textObject.getDirection();

		boolean applyRotation = rotations[beginVisibleIndex * 4 + 1] != 0.0
				&& shapeFlags[beginVisibleIndex][2] == 1;

		com.android.a.a.d.a rotTran = null;

		int paragraphIndex = 0;

		while (paragraphView != null) {
			index[paragraphIndex * 10 + 28] =
					(int) (paragraphView.getX() + beginX);

			index[paragraphIndex * 10 + 29] =
					(int) (paragraphView.getY() + beginY);

			// 721 is the colour value that paintAnimatedParagraph treats specially in both colour
			// slots.
			index[paragraphIndex * 10 + 25] = 721;
			index[paragraphIndex * 10 + 24] = 721;

			if (boundsCache == null) {
				boundsCache = new Hashtable<Integer, ae>();
			}

			// Shape index (plus one) in the high bits, paragraph index in the low bits
			int paragraphKey =
					((beginVisibleIndex + 1) << 16) + paragraphIndex;

			// Bounds are computed once per key. Later calls keep the cached rectangle even if the
			// scale changes.
			if (boundsCache.get(paragraphKey) == null) {
				ae r =
						TextAnimUtilities.getParagraphLocation(shape, rootView, paragraphIndex)
								.getBounds();

				if (r != null) {
					// For direction 0 the paragraph's own x offset is added. Otherwise only the
					// paragraph origin is used for x.
					if (direction == 0) {
						r.b(
								(r.a + index[paragraphIndex * 10 + 28]) * scaleX,
								(r.b + index[paragraphIndex * 10 + 29]) * scaleY,
								r.c * scaleX,
								r.d * scaleY);
					} else {
						r.b(
								index[paragraphIndex * 10 + 28] * scaleX,
								(r.b + index[paragraphIndex * 10 + 29]) * scaleY,
								r.c * scaleX,
								r.d * scaleY);
					}

					// Pad the bounds a little around the text
					if (r != null) {
						// Example: width 100 and height 40 pad by 8 and 2, so 4 is added on the
						// left and 1 on the top.
						double offsetWidth = r.c * 0.08;
						double offsetHeight = r.d * 0.05;
						r.b(
								r.a() - offsetWidth / 2.0,
								r.b() - offsetHeight / 2.0,
								r.d() + offsetWidth,
								r.c() + offsetHeight);
					}

					if (applyRotation) {
						// The rotation transform is built once per call and shared by all
						// paragraphs of the shape.
						if (rotTran == null) {
							rotTran = com.android.a.a.d.a.b(
									rotations[beginVisibleIndex * 4 + 1],
									rotations[beginVisibleIndex * 4 + 2],
									rotations[beginVisibleIndex * 4 + 3]);
						}

						r = rotTran.a(r).getBounds();
					}

					boundsCache.put(paragraphKey, r);
				}
			}

			// Resets the effect amount to -1 so paintAnimatedParagraph only uses a value stored
			// afterwards.
			if (offsets[beginVisibleIndex] != null) {
				offsets[beginVisibleIndex][paragraphIndex * 3 + 1] = -1.0f;
			}

			paragraphView = paragraphView.getNextView();
			paragraphIndex++;
		}
	}

}
