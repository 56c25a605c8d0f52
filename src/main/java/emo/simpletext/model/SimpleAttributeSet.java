/*
 * Stores attributes as a flat short array in groups of three, where the first short of each group
 * is the attribute type. It provides lookup, removal, comparison and copying over that array. As a
 * document object it reports fixed type codes and a size estimate built from its array lengths.
 */
package emo.simpletext.model;

import emo.doc.model.AttributeSet2;
import emo.doc.model.Document2;
import app.doors.DoorsBaseObject;
import java.io.Serializable;

public class SimpleAttributeSet extends DoorsBaseObject implements AttributeSet2,Serializable,Cloneable{

	/**
	 * Three shorts per attribute; contains, removeAttr, getCount and getTypes all step by 3 and
	 * read only the first short of each triple.
	 */
	short[] attributes;
	
	public SimpleAttributeSet(){
		attributes = new short[0];
	}

	/**
	 * Copies the other set's attributes into a new array; when the other set has extra attributes,
	 * AttributeUtils.mergeAttrArray merges them into the copy.
	 */
	public SimpleAttributeSet(AttributeSet2 attrset, Document2 doc){
		short[] attrTemp0, attrTemp1;
		attrTemp0 = attrset.getAttributes(doc);
		attrTemp1 = attrset.getOtherAttr();
		short[] temp0 = new short[attrTemp0.length];
		System.arraycopy(attrTemp0, 0, temp0, 0, attrTemp0.length);
		if(attrTemp1==null||attrTemp1.length == 0){
			attributes = temp0;
		} else {
			attributes = AttributeUtils.mergeAttrArray(temp0, attrTemp1);
		}
	}
	
	/**
	 * The given array is kept as is, so later changes by the caller show through.
	 */
	public SimpleAttributeSet(short[] attr){
		this.attributes = attr; 
	}
	
	public void clear(){
		attributes = null;
	}
	
	public void setAttributes(short[] attrs){
		attributes = attrs;
	}
	
	public boolean contains(int name) {
		for(int i=0; i<attributes.length; i+=3){
			if(attributes[i]==name){
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Compares the arrays element by element, so the same triples in a different order count as
	 * different.
	 */
	public boolean sameAs(SimpleAttributeSet attr){
		short[] otherAttrs = attr.getAttributes(null);
		int otherAttrsLen = otherAttrs.length;
		if(otherAttrsLen!=attributes.length){
			return false;
		}
		for(int i=0; i<otherAttrsLen; i++){
			if(attributes[i]!=otherAttrs[i]){
				return false;
			}
		}
		return true;
	}
	
	public SimpleAttributeSet copy(){
		return (SimpleAttributeSet)clone();
	}
	
	/**
	 * Removes only the first triple with that type by copying the shorts before and after it into
	 * an array three shorts shorter. Example: 9 shorts with a match at 3: shorts 0 to 2 and 6 to 8
	 * go into a 6-short array.
	 */
	public void removeAttr(int attrType){
        if (attributes == null || attributes.length < 3 ) {
            return;
        }
		int removeAttrType = attrType;
		for(int i=0; i<attributes.length; i+=3){
			if(attributes[i]==removeAttrType){
				short[] temp = new short[attributes.length-3];
				System.arraycopy(attributes, 0, temp, 0, i);
				System.arraycopy(attributes, i+3, temp, i, attributes.length-3-i);
				attributes = temp;
				break;
			}
		}
	}
	
	public int getCount(){
		return attributes.length/3;
	}

	/**
	 * Gives the clone its own copy of the array so edits to either set stay separate; a failed
	 * clone yields null.
	 */
	public Object clone(){
		try{
			SimpleAttributeSet temp = (SimpleAttributeSet)super.clone();
			if(attributes==null){
				return temp;
			}
			short[] temp2 = new short[attributes.length];
			System.arraycopy(attributes, 0, temp2, 0, attributes.length);
			temp.setAttributes(temp2);
			return temp;
		} catch(Exception e){
			return null;
		}
	}
	
	public int[] getTypes(){
		int[] temp = new int[attributes.length/3];
		for(int i=0; i<attributes.length; i+=3){
			temp[i/3] = attributes[i];
		}
		return temp;
	}

	public int getAttrType() {
		return 268435470;
	}

	public short[] getAttributes(Document2 doc) {
		return attributes;
	}

	/**
	 * Four plus two per short held in others and in attributes.
	 */
	public long getDoorsObjectSize(int flags) {
		return 4 + (others==null?0:others.length*2) + 
				(attributes!=null?attributes.length*2:0);
	}

	public int getDoorsObjectType() {
		return 4915200;
	}

	public int getInternalType() {
		return 4915200;
	}

	/**
	 * Returns the same array as getAttributes.
	 */
	public short[] getOtherAttr() {
		return attributes;
	}
	
	public String toString(){
		return "This is a ESimpleAttributeSet which contains " + attributes.length/3 + " attributes。";
	}

	/** Removes the attribute of that key (see removeAttr). */
	public void removeAttribute(int attrType) {
		removeAttr(attrType);
	}
}
