/*
 * Splits a string into word tokens by character code ranges and keeps them in order in a Vector,
 * with a token count and a flag for Han-range text. The constructor runs wordTokens at once, so
 * the getters read finished results. Calling wordTokens again appends to the same list and count
 * rather than replacing them. Characters outside every range act as separators and are dropped.
 */
package emo.wp.funcs.summarize;

import java.util.Vector;

public class  WordTokenizer{

	/**
	 * Incremented next to each words.add, so it always equals words.size().
	 */
	private int count;
	private Vector words=new Vector();
	/**
	 * Set when a token begins with a character in the Han ranges, which here also cover fullwidth
	 * Latin letters; it is never cleared.
	 */
	protected boolean hasChinese;
	public WordTokenizer(String in){
		wordTokens(in);
	}
	public int getCount(){
		return count;
	}
	public String getToken(int index){
		// elementAt throws if index lies outside 0 to count-1.
		return (String)words.elementAt(index);
	}
	public Vector getWords(){
		return words;
	}
	/**
	 * This method parses the input text and extracts all the words of the text
	 * @param in Input Text
	 */
	public void wordTokens(String in){
		char cin[]=in.toCharArray();
		// inWord tells whether start marks an open token; latin, kana and han record the script
		// that token began in, so a change of script can close it.
		boolean inWord=false,latin=false,kana=false,han=false;
		int start=0;

		for(int i=0;i<cin.length;i++){
			if(!inWord){
				if( (cin[i]>=0x41 && cin[i]<=0x5a) || (cin[i]>=0x61 && cin[i]<=0x7a) || (cin[i]>=0x00c0 && cin[i]<=0x02a8) || (cin[i]>=0x0388 && cin[i]<=0x0481) || (cin[i]>=0x0492 && cin[i]<=0x04f9) || (cin[i]>=0x05bf && cin[i]<=0x0651) || (cin[i]>=0x0901 && cin[i]<=0x1ef3)){
					start=i;
					inWord=true;
					latin=true;
				}
				else if((cin[i]>=0x4e00 && cin[i]<=0xe864) || (cin[i]>=0xf92c && cin[i]<=0xfa29) || (cin[i]>=0xfb00 && cin[i]<=0xfb04) || (cin[i]>=0xff21 && cin[i]<=0xff3a) || (cin[i]>=0xff41 && cin[i]<=0xff5a) ){
					hasChinese=true;
					start=i;
					inWord=true;
					han=true;
				}
				
				else if(cin[i]>=0x3041 && cin[i]<=0x30f6){
					start=i;
					inWord=true;
					kana=true;
				}
			}
			else{
				//Character still belongs to a word
				if(	( cin[i]>=0x0041 && (cin[i]<=0x005a || cin[i]>=0x0061) && (cin[i]<=0x007a || cin[i]>=0x00c0) && (cin[i]<=0x02a8 || cin[i]>=0x0388) && (cin[i]<=0x0481 || cin[i]>=0x0492) && (cin[i]<=0x04f9 || cin[i]>=0x05bf) && (cin[i]<=0x0651 || cin[i]>=0x0901) && (cin[i]<=0x1ef3 || cin[i]>=0x3041) && (cin[i]<=0x30f6 || cin[i]>=0x4e00) && (cin[i]<=0xe864 || cin[i]>=0xf92c) && (cin[i]<=0xfa29 || cin[i]>=0xfb00) && (cin[i]<=0xfb04 || cin[i]>=0xff21) && (cin[i]<=0xff3a || cin[i]>=0xff41) && cin[i]<=0xff5a)){
				
					//Chinese as well other
					if( (cin[i]>=0x4e00 && cin[i]<=0xe864) || (cin[i]>=0xf92c && cin[i]<=0xfa29) 
					 || (cin[i]>=0xff21 && cin[i]<=0xff3a) || (cin[i]>=0xff41 && cin[i]<=0xff5a)){
						// A Han-range character extends a token with no Latin or kana flag; after
						// a Latin or kana run it closes that run and opens a new token at i, so
						// "abc中" yields "abc" then "中".
						if(han ||(!latin && !kana)){
							continue;
						}
						else{
							words.add(new String(cin,start,i-start));
							count++;
							hasChinese=true;
							inWord=true;
							start=i;
							latin=false;
							kana=false;
							han=true;
						}
					}
					//Kana characters
					else if( (cin[i]>=0x3041 && cin[i]<=0x30f6)){
						if(!latin && !kana && !han){
							continue;
						}
						else{
							words.add(new String(cin,start,i-start));
							count++;
							inWord=true;
							start=i;
							latin=false;
							kana=true;
							han=false;
						}
					}	
					else{
						if((cin[i]>=0x0061 && cin[i]<=0x007a) || (cin[i]>=0x0041 && cin[i]<=0x005a) || (cin[i]>=0x00c0 && cin[i]<=0x02a8) || (cin[i]>=0x0388 && cin[i]<=0x0481) || (cin[i]>=0x0492 && cin[i]<=0x04f9) || (cin[i]>=0x05bf && cin[i]<=0x0651) || (cin[i]>=0x0901 && cin[i]<=0x1ef3)){
						if(kana ||han){
								words.add(new String(cin,start,i-start));
								count++;

								inWord=true;
								start=i;
								latin=true;
								kana=false;
								han=false;
							}
						}
						// Other in-range characters, such as Latin after Latin or the fb00-fb04
						// range, extend the current token without a split.
						continue;
					}
					
				}
				else{
					// A character outside all ranges ends the token before it, and the separator
					// itself is not kept.
					words.add(new String(cin,start,i-start));
					count++;
					inWord=false;
					latin=false;
					kana=false;
				}

				han=false;
			}
		}
		// Text that ends inside a word meets no separator, so its last token is closed here using
		// the array length.
		if(inWord){
			words.add(new String(cin,start,cin.length-start));
			count++;
		}
		
	}
}
