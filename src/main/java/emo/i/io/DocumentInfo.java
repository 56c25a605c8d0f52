package emo.i.io;

import emo.commonkit.segment.Term;

import java.util.ArrayList;

/**
 * Document info with name, title and term items.
 */
public abstract interface DocumentInfo
{
  public abstract boolean isVisible();
  
  public abstract ArrayList<Term> getItems();
  
  public abstract int getCount();
  
  public abstract void setName(String name);
  
  public abstract String getTitle();
  
  public abstract boolean isReady();

  /** Checks the text (the spell checker's run over one piece of text). */
  public abstract void process(String text);
}
