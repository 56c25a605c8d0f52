package emo.fc.d.charfmt;

import emo.i.build.Builder;
import emo.i.build.DataStream;
import emo.book.model.TableCursor;
import app.doors.AttributeTable;
import app.doors.DoorsRecord;
import emo.fc.para.FileUtil2;
import emo.fc.para.IdAllocator;
import emo.fc.para.ParaAttributes;
import emo.style.FormulaException;
import emo.wp.model.WPDocument;
import emo.wp.model.WpTextUtils;

public class BorderPool implements Builder {
	
	public WPDocument document;
	public DoorsRecord position;
	protected DoorsRecord anchor;
	
	protected AttributeTable context;
	protected TableCursor layoutInfo;
	protected ParaAttributes host;
	protected IdAllocator cpConverter;
	protected String[] cellTexts;
    protected FileHeader settings;

    private DataStream dataStream;
    private DataStream styleStream;

    // 内部解析缓冲：当前行节点、当前文本段构建器等
    private FieldConverter currentLine = null;
    private RunBuilder currentSpan = null;
    private RunBuilder lastPageLayout = null;
    // 传入的样式块信息（起止位置等）
    protected ChunkData blockStyles[];
    private EntryLists[] blockStyleArray = null;
    private short blockSize;
    protected WordDocumentReader contextReader;
    protected LineBuilder lineBuilder;

    private boolean dataReady;
    private byte[] boundaryBuffer;
    private byte[] buffer;
    private int dataMode;

    private boolean dataFlag;

    protected int currentHeight;
    protected int rowIndex;
    protected int colIndex;
    protected int heightLimit;
    protected int breakIndex;
    private int bodyIndex;
    public int[] bookmarkIndices;
    private int bufferPos = 0;
    private int bitPos = 0;
    private int countDh = 0;
    private int bitValue = 0;
    private int countDj = 0;
    private int defaultFont = 111;
    private boolean finished;

	private int countDd = 0, countDe = 0, countDk = 0, countDl = 0;
    private int blockSubIndex = 0, blockPos = 0, pageIndex;
    // 段落范围游标及候选游标
    private int countDq = 0,countDr = 0, countDs = 0, countDt = 0, candidatePos = 0;
	
    // 从行块和文本段块中读取数据，填充行节点及其文本段
	private final void fillLines(int initialFontLength) {
     
        if(finished) {
            return;
        }
        // 记录进入处理前的计数，用于判断是否应暂停
		int i1 = this.defaultFont;
        int[] lineIndexArray = contextReader.getLineOffsets();

        int[] lineOffsets = contextReader.getColumnMap();
        int[] lineOffsets2 = contextReader.getColumnOffsets();
        while (countDd < lineIndexArray.length) {
            // 行块处理逻辑：
            if (dataMode >= countDh) {
       
                dataStream.setFlags(lineIndexArray[countDd] * blockSize);
                dataStream.readBytes(boundaryBuffer, 0, blockSize);
                countDh = boundaryBuffer[blockSize-1];
                dataMode = 0;
                bufferPos = 0;
            }
            if (countDh == 0) {
                countDh = 1;
            }
            while (dataMode < countDh) {
                int i2 = 0;
                // 文本段块处理逻辑：
                if (currentSpan == null) {
                	currentSpan = newTextRun();
                    countDj++;
                    try {
                        if (((countDd | dataMode) != 0) && (countDj <= bitValue)) {
                            currentSpan.start = countDl;
                        } else {
                            dataStream.setFlags(lineOffsets[countDe++] * blockSize);
                            dataStream.readBytes(buffer, 0, blockSize);
                            bitValue = buffer[blockSize-1];
                            bitPos = 0;
                            countDj = 1;
                         
                            // 使用块信息初始化当前文本段的起始位置
                            currentSpan.start = FileUtil2.toInt(buffer[bitPos++], buffer[bitPos++], buffer[bitPos++], buffer[bitPos++]);
                        }
                        
                        // 使用块信息初始化当前文本段的结束位置
                        currentSpan.end = countDl = FileUtil2.toInt(buffer[bitPos++], buffer[bitPos++], buffer[bitPos++], buffer[bitPos++]);

                    } catch (Exception e) {
                       countDj = 1;
                        i2 = 1;
                    }
                }
                // 处理当前文档缓存区
                if (currentLine != null)
                     currentLine.reset();
                else
                     currentLine = obtainNode();
             
                // 更新当前行缓存区的起始和结束位置
                {
                    currentLine.startOffset = (dataMode == 0) ?
                    		FileUtil2.toInt(boundaryBuffer[bufferPos++], boundaryBuffer[bufferPos++], boundaryBuffer[bufferPos++], boundaryBuffer[bufferPos++]) : countDk;
                    currentLine.endOffset = countDk = FileUtil2.toInt(boundaryBuffer[bufferPos++], boundaryBuffer[bufferPos++], boundaryBuffer[bufferPos++], boundaryBuffer[bufferPos++]);
                    if (currentLine.endOffset < currentLine.startOffset) {
                        currentLine.endOffset = lineOffsets2[lineOffsets2.length - 1];
                    } else if (currentLine.endOffset == currentLine.startOffset) {
                        ++dataMode;
                        continue;
                    }
                }
              
                if (i2 != 0) {
                    // 文本段读取失败时，使用行的范围
                    currentSpan.start = currentLine.startOffset;
                    currentSpan.end = currentLine.endOffset;
                }
             
                // 应用行样式
                int i3 = ((boundaryBuffer[(countDh + 1) * 4 + dataMode * 13] + 256) % 256) * 2;
                if ((i3 > 0) && (i3 < 510)) {
                    lineBuilder.applyLineStyle(boundaryBuffer, i3, styleStream, currentLine);
                    
					if (!hasPendingComment()
							&& host.getIntWithDefault(host, -10) != -1)
						setCacheFlag(true);
                }
                while (true) {
                    if (currentSpan.end < currentLine.endOffset) {
                       
                        currentLine.runs.addElement(currentSpan);
                     
                         // 应用当前文本段的样式
                        i3 = ((buffer[(bitValue + 1) * 4 + countDj - 1] + 256) % 256) * 2;
                        if ((i3 > 0) && (i3 < 510))
                            lineBuilder.applySpanStyle(buffer, i3, currentSpan, currentLine.attributes);
                        countDl = currentSpan.end;
                        // 创建新的文本段缓存区
                        currentSpan = newTextRun();;
                      
                        if (++countDj > bitValue) {
                            if (countDe >= lineOffsets.length) {
                                currentSpan.start = countDl;
                                currentSpan.end = currentLine.endOffset;

                                currentLine.runs.addElement(currentSpan);

                                countDl = currentSpan.end;
                                currentSpan = null;
                                break;
                            }
                            dataStream.setFlags(lineOffsets[countDe++] * blockSize);
                            dataStream.readBytes(buffer, 0, blockSize);
                            bitValue = buffer[blockSize-1];
                            bitPos = 0;
                            countDj = 1;

                            // 更新当前文本段的起始位置
                            currentSpan.start = FileUtil2.toInt(buffer[bitPos++], buffer[bitPos++], buffer[bitPos++], buffer[bitPos++]);
                        } else {
                            // 更新当前文本段的起始位置
                            currentSpan.start = countDl;
                        }
                        
                        // 更新当前文本段的结束位置
                        currentSpan.end = countDl = FileUtil2.toInt(buffer[bitPos++], buffer[bitPos++], buffer[bitPos++], buffer[bitPos++]);
                        continue;
                    }
                    if (currentSpan.end == currentLine.endOffset) {
                        // 文本段结束，添加到行缓存中
                        currentLine.runs.addElement(currentSpan);

                        i3 = ((buffer[(bitValue + 1) * 4 + countDj - 1] + 256) % 256) * 2;
                        if((i3 > 0) && (i3 < 510))
                            lineBuilder.applySpanStyle(buffer, i3, currentSpan, currentLine.attributes);
                        countDl = currentSpan.end;
                        currentSpan = null;
                        break;
                    }
                  
                    // 文本段跨越行尾：截取到行尾的部分，其余留给下一行
                    lastPageLayout = currentSpan.copy();
                    lastPageLayout.end = currentLine.endOffset;
                    currentLine.runs.addElement(lastPageLayout);
                 
                     // 应用当前文本段的样式
                    i3 = ((buffer[(bitValue + 1) * 4 + countDj - 1] + 256) % 256) * 2;
                    if ((i3 > 0) && (i3 < 510))
                        lineBuilder.applySpanStyle(buffer, i3, lastPageLayout, currentLine.attributes);

                    currentSpan.start = currentLine.endOffset;
                    break;
                }

                composeStep();

                if (currentHeight >= this.heightLimit) {
                    setTracking(true);
                    return;
                }
                if (++pageIndex == 0xA) {
                    pageIndex = 0;
                    clearPending();
                }
              
                if (++dataMode >= countDh) {
                  
                }
                else if (this.defaultFont - i1 >= initialFontLength) {
                   
                      return;
                }

            }
          
            if (this.defaultFont - i1 >= initialFontLength) {
               
                if(dataMode >= countDh)
                	countDd++;
                return;
            }
          
            ++countDd;
        }


		setTracking(true);
    }
	
    // 根据解析出的样式块填充行列表，并在需要时暂停
	private final void layoutSegments(int initialFontLength) throws FormulaException {
        // 记录进入处理前的计数，用于判断是否应暂停
		int i1 = this.defaultFont;
        int[] lineOffsets = contextReader.getLineOffsets();
        int[] lineOffsets2 = contextReader.getLineMap();
        int[] lineOffsets3 = contextReader.getColumnMap();
        int[] lineOffsets4 = contextReader.getColumnOffsets();

        int i16 = lineOffsets2[lineOffsets2.length - 1];
	    boolean first = !dataReady;
		int i18 = this.blockStyles.length;
        while (countDq < i18) {
            bodyIndex = countDq;
		    dataFlag = false;

		    // 确保当前有行节点可供填充，否则新建并设置起始字符索引
            if(currentLine == null){
                currentLine = obtainNode();
		        currentLine.startOffset = blockStyles[countDq].start;
            }

		    if ((!blockStyles[countDq].skipLines)
					&& (blockStyles[countDq].start <= i16)) {

			    if (first) {
				    countDs = countDr = blockStyles[countDq].start;
				    countDt = 0;
				    candidatePos = 0;
			    }
			    rangeLoop:
			    while (true) {
				    int rangeFrom = countDr;
				    // 定位 countDr 所属的行块
			        for (int i19 = 0; i19 < lineOffsets.length; i19++) {
						if ((countDr >= lineOffsets2[i19])
								&& (countDr < lineOffsets2[i19 + 1])) {
							blockPos = i19;
							break;
						}
					}

				    // 读取该行块的数据
				    dataStream.setFlags(lineOffsets[blockPos] * blockSize);
				    dataStream.readBytes(boundaryBuffer, 0, blockSize);
				    countDh = boundaryBuffer[blockSize-1];
				    bufferPos = 0;
                    lineLoop:
				    for (int i21 = 0; i21 <= countDh; i21++) {

					    int i22 = FileUtil2.toInt(boundaryBuffer[bufferPos++], boundaryBuffer[bufferPos++], boundaryBuffer[bufferPos++], boundaryBuffer[bufferPos++]);
					    countDt = i22;
					    int pos = countDr;

					    if (i22 > pos) {

						    countDs = pos;
						    if (i22 > blockStyles[countDq].end) {
						        // 块在本行结束之前结束：只生成文本段
						        while (true) {
						            int spanFrom = countDs;
                                    for (int i23 = 0; i23 < lineOffsets3.length; i23++) {
                                        if ((countDs >= lineOffsets4[i23])
                                            && (countDs < lineOffsets4[i23 + 1])) {
                                            blockSubIndex = i23;
                                            break;
                                        }
                                    }

                                    dataStream.setFlags(lineOffsets3[blockSubIndex] * blockSize);
                                    dataStream.readBytes(buffer, 0, blockSize);
                                    bitValue = buffer[blockSize-1];
                                    bitPos = 0;

					                for (int i23 = 0; i23 <= bitValue; i23++) {

						                candidatePos = FileUtil2.toInt(buffer[bitPos++], buffer[bitPos++], buffer[bitPos++], buffer[bitPos++]);

						                if (candidatePos > countDs) {
			                                currentSpan = this.newTextRun();
						                    currentSpan.start = countDs;
						                    currentSpan.end = (candidatePos < blockStyles[countDq].end ? candidatePos : blockStyles[countDq].end);
						                    countDs = candidatePos;
                                            int i = ((buffer[(bitValue + 1) * 4 + i23 - 1] + 256) % 256) * 2;
                                            if((i > 0) && (i < 510))
								                lineBuilder.applySpanStyle(buffer, i, blockStyles[countDq].shared ? contextReader.styles.get(blockStyles[countDq].styleKey) : blockStyles[countDq].style, currentSpan, currentLine.attributes);
                                            else
                                                lineBuilder.applySpanStyle(null, i, blockStyles[countDq].shared ? contextReader.styles.get(blockStyles[countDq].styleKey) : blockStyles[countDq].style, currentSpan, currentLine.attributes);

                                            currentSpan.kind = blockStyles[countDq].kind;
                                            currentLine.runs.addElement(currentSpan);

					                        if (candidatePos >= blockStyles[countDq].end)
                                                break rangeLoop;
                                        }
                                    }
                                    if (countDs == spanFrom) {
                                        throw new FormulaException(3);
                                    }
                                }
                            }

                            // 标准记录：使用行的结束字符索引并应用行样式
                            currentLine.endOffset = countDt;
                            i21--;
                            int i7 = ((boundaryBuffer[(countDh + 1) * 4 + i21 * 13] + 256) % 256) * 2;
                            if((i7 > 0) && (i7 < 510))
                                lineBuilder.applyLineStyle(boundaryBuffer, i7, blockStyles[countDq].shared ? contextReader.styles.get(blockStyles[countDq].styleKey) : blockStyles[countDq].style, styleStream, currentLine);
                            else
                                lineBuilder.applyLineStyle(null, i7, blockStyles[countDq].shared ? contextReader.styles.get(blockStyles[countDq].styleKey) : blockStyles[countDq].style, styleStream, currentLine);

						    if (!hasPendingComment()
								    && host.getIntWithDefault(host, -10) != -1)
							    setCacheFlag(true);

                            // 填充本行的文本段，直到行尾
                            while (true) {
                                int spanFrom = countDs;
                                for (int i23 = 0; i23 < lineOffsets3.length; i23++) {
                                    if ((countDs >= lineOffsets4[i23])
                                        && (countDs < lineOffsets4[i23 + 1])) {
                                        blockSubIndex = i23;
                                        break;
                                    }
                                }

                                dataStream.setFlags(lineOffsets3[blockSubIndex] * blockSize);
                                dataStream.readBytes(buffer, 0, blockSize);
                                bitValue = buffer[blockSize-1];
                                bitPos = 0;

					            for (int i23 = 0; i23 <= bitValue; i23++) {

						            candidatePos = FileUtil2.toInt(buffer[bitPos++], buffer[bitPos++], buffer[bitPos++], buffer[bitPos++]);

						            if (candidatePos > countDs) {
			                            currentSpan = this.newTextRun();
						                currentSpan.start = countDs;
						                currentSpan.end = (candidatePos < countDt ? candidatePos : countDt);
						                countDs = candidatePos;
                                        int i = ((buffer[(bitValue + 1) * 4 + i23 - 1] + 256) % 256) * 2;
                                        if((i > 0) && (i < 510))
								            lineBuilder.applySpanStyle(buffer, i, blockStyles[countDq].shared ? contextReader.styles.get(blockStyles[countDq].styleKey) : blockStyles[countDq].style, currentSpan, currentLine.attributes);
                                        else
                                            lineBuilder.applySpanStyle(null, i, blockStyles[countDq].shared ? contextReader.styles.get(blockStyles[countDq].styleKey) : blockStyles[countDq].style, currentSpan, currentLine.attributes);

                                        currentSpan.kind = blockStyles[countDq].kind;
                                        currentLine.runs.addElement(currentSpan);

					                    if (candidatePos >= countDt) {
					                        // 行已填满：排版该行并准备下一行
					                        int i13 = Integer.MAX_VALUE;
					                        if (currentHeight == heightLimit) {
					                            initialFontLength = Integer.MAX_VALUE;
					                        }
					                        composeStep();
					                        if (currentHeight <= heightLimit || initialFontLength >= Integer.MAX_VALUE) {
					                            i13 = initialFontLength;
					                        }
					                        if (++pageIndex == 0xA) {
					                            pageIndex = 0;
					                            clearPending();
					                        }
					                        countDr = countDt;
					                        if (currentLine == null) {
					                            currentLine = obtainNode();
					                        } else {
					                            currentLine.reset();
					                        }
					                        currentLine.startOffset = countDr;
					                        initialFontLength = i13;
					                        break lineLoop;
					                    }
                                    }
                                }
                                if (countDs == spanFrom) {
                                    throw new FormulaException(3);
                                }
                            }
                        }

    				    if (i22 <= pos && blockPos == lineOffsets.length-1 && i21 == countDh) {
                            // 已到最后一个行块：剩余部分只生成文本段
                            tailLoop:
                            while (true) {
                                for (int i4 = 0; i4 < lineOffsets3.length; i4++) {
                                    if ((pos >= lineOffsets4[i4])
                                            && (pos < lineOffsets4[i4 + 1])) {
                                        blockSubIndex = i4;
                                        break;
                                    }
                                }

                                dataStream.setFlags(lineOffsets3[blockSubIndex] * blockSize);
                                dataStream.readBytes(buffer, 0, blockSize);
                                bitValue = buffer[blockSize-1];
                                bitPos = 0;
                                boolean dataFlag1 = false;
				                for (int i23 = 0; i23 <= bitValue; i23++) {

						            int position_ = FileUtil2.toInt(buffer[bitPos++], buffer[bitPos++], buffer[bitPos++], buffer[bitPos++]);
						            if ((position_ > pos)) {
			                            currentSpan = newTextRun();
						                currentSpan.start = pos;
						                currentSpan.end = (position_ < blockStyles[countDq].end ? position_ : blockStyles[countDq].end);

                                        int  i = ((buffer[(bitValue + 1) * 4 + i23 - 1] & 0xFF) * 2);
                                        if((i > 0) && (i < 510))
                                            lineBuilder.applySpanStyle(buffer, i, blockStyles[countDq].shared ? contextReader.styles.get(blockStyles[countDq].styleKey) : blockStyles[countDq].style, currentSpan, currentLine.attributes);
                                        else
                                            lineBuilder.applySpanStyle(null, i, blockStyles[countDq].shared ? contextReader.styles.get(blockStyles[countDq].styleKey) : blockStyles[countDq].style, currentSpan, currentLine.attributes);

                                        currentSpan.kind = blockStyles[countDq].kind;
                                        currentLine.runs.addElement(currentSpan);

                                        dataFlag1 = true;
                                        if(position_ >= blockStyles[countDq].end) {
                                            dataFlag1 = false;
                                            break;
                                        }
                                        pos = position_;

                                    }
                                }
                                if(dataFlag1)
                                    continue tailLoop;
                                dataFlag = true;
                                break;
                            }
                        }

                        if(dataFlag) {
				            break;
			            }
                    }

                    if (countDr == blockStyles[countDq].end || dataFlag) {
                        break;
                    }
                    if (countDq == 0 && this.defaultFont - i1 >= initialFontLength) {
                        flushPending();
                        return;
                    }
                    if (countDr > i16 || countDr == rangeFrom) {
                        throw new FormulaException(3);
                    }
		        }
		    } else {
		        // 无行记录：只生成文本段
		        int spanStart = blockStyles[countDq].start;
		        boolean more;
		        spanLoop:
		        do {
                    for (int i4 = 0; i4 < lineOffsets3.length; i4++) {
                        if ((spanStart >= lineOffsets4[i4])
                                && (spanStart < lineOffsets4[i4 + 1])) {
                            blockSubIndex = i4;
                            break;
                        }
                    }

                    dataStream.setFlags(lineOffsets3[blockSubIndex] * blockSize);
                    dataStream.readBytes(buffer, 0, blockSize);
                    bitValue = buffer[blockSize-1];
                    bitPos = 0;
                    more = false;
				    for (int i23 = 0; i23 <= bitValue; i23++) {

						int position_ = FileUtil2.toInt(buffer[bitPos++], buffer[bitPos++], buffer[bitPos++], buffer[bitPos++]);
						if (position_ > spanStart) {
			                currentSpan = newTextRun();
						    currentSpan.start = spanStart;
						    currentSpan.end = (position_ < blockStyles[countDq].end ? position_ : blockStyles[countDq].end);

                            int i = ((buffer[(bitValue + 1) * 4 + i23 - 1] + 256) % 256) * 2;
                            if((i > 0) && (i < 510))
                                lineBuilder.applySpanStyle(buffer, i, blockStyles[countDq].shared ? contextReader.styles.get(blockStyles[countDq].styleKey) : blockStyles[countDq].style, currentSpan, currentLine.attributes);
                            else
                                lineBuilder.applySpanStyle(null, i, blockStyles[countDq].shared ? contextReader.styles.get(blockStyles[countDq].styleKey) : blockStyles[countDq].style, currentSpan, currentLine.attributes);

                            currentSpan.kind = blockStyles[countDq].kind;
                            currentLine.runs.addElement(currentSpan);

                            if(position_ >= blockStyles[countDq].end) {
                                break spanLoop;
                            }
                            spanStart = position_;
                            more = true;
                        }
                    }
                } while (more);
		    }

		    countDq++;
		    first = true;

		    if (countDq == i18 - 1) {
                // 到达最后一个块时单独处理
                addTextBlock(blockStyles[blockStyles.length-1], contextReader.blockEnds[contextReader.blockEnds.length-1]);
            }
		    
            if (this.defaultFont - i1 >= initialFontLength) {
				flushPending();
				return;
			}
		    
		}

        flushPending();
		int i9 = this.defaultFont -= getDos().count;
        if(null!=bookmarkIndices&&null!=blockStyleArray){
            emitBorderRecords();
        } else {
			WpTextUtils.finishDocument(document, position, i9);
			this.defaultFont +=6;
        }
        distributeItems();
		setTracking(true);
	}
}
