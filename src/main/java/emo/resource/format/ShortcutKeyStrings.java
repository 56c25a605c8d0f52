/*
 * Supplies the localized shortcut key labels as interface constants, one R.string lookup through
 * MainApp.getResourceString per field. The lookups run once, in declaration order, when the
 * interface is first initialized. The fields form a run numbered 1 to 46 plus a lone 50, 47 in
 * all; numbers 47 to 49 have no field. A lookup that throws makes the first access fail with
 * ExceptionInInitializerError.
 */
package emo.resource.format;

import com.syrotro.office.base.R;

import emo.main.MainApp;

public interface ShortcutKeyStrings {
	/**
	 * Numbering starts at 1, not 0. A caller mapping a zero-based index i must use the field
	 * numbered i + 1; for example, index 0 gives shortcutKey1.
	 */
	public String shortcutKey1 = MainApp.getResourceString(R.string.a0000_key1);
	public String shortcutKey2 = MainApp.getResourceString(R.string.a0000_key2);
	public String shortcutKey3 = MainApp.getResourceString(R.string.a0000_key3);
	public String shortcutKey4 = MainApp.getResourceString(R.string.a0000_key4);
	public String shortcutKey5 = MainApp.getResourceString(R.string.a0000_key5);
	public String shortcutKey6 = MainApp.getResourceString(R.string.a0000_key6);
	public String shortcutKey7 = MainApp.getResourceString(R.string.a0000_key7);
	public String shortcutKey8 = MainApp.getResourceString(R.string.a0000_key8);
	public String shortcutKey9 = MainApp.getResourceString(R.string.a0000_key9);
	public String shortcutKey10 = MainApp.getResourceString(R.string.a0000_key10);
	public String shortcutKey11 = MainApp.getResourceString(R.string.a0000_key11);
	public String shortcutKey12 = MainApp.getResourceString(R.string.a0000_key12);
	public String shortcutKey13 = MainApp.getResourceString(R.string.a0000_key13);
	public String shortcutKey14 = MainApp.getResourceString(R.string.a0000_key14);
	public String shortcutKey15 = MainApp.getResourceString(R.string.a0000_key15);
	public String shortcutKey16 = MainApp.getResourceString(R.string.a0000_key16);
	public String shortcutKey17 = MainApp.getResourceString(R.string.a0000_key17);
	public String shortcutKey18 = MainApp.getResourceString(R.string.a0000_key18);
	public String shortcutKey19 = MainApp.getResourceString(R.string.a0000_key19);
	/**
	 * shortcutKey20 reads a0000_key20. From 1 to 46 the field number and the id number always
	 * match.
	 */
	public String shortcutKey20 = MainApp.getResourceString(R.string.a0000_key20);
	public String shortcutKey21 = MainApp.getResourceString(R.string.a0000_key21);
	public String shortcutKey22 = MainApp.getResourceString(R.string.a0000_key22);
	public String shortcutKey23 = MainApp.getResourceString(R.string.a0000_key23);
	public String shortcutKey24 = MainApp.getResourceString(R.string.a0000_key24);
	public String shortcutKey25 = MainApp.getResourceString(R.string.a0000_key25);
	public String shortcutKey26 = MainApp.getResourceString(R.string.a0000_key26);
	public String shortcutKey27 = MainApp.getResourceString(R.string.a0000_key27);
	public String shortcutKey28 = MainApp.getResourceString(R.string.a0000_key28);
	public String shortcutKey29 = MainApp.getResourceString(R.string.a0000_key29);
	public String shortcutKey30 = MainApp.getResourceString(R.string.a0000_key30);
	public String shortcutKey31 = MainApp.getResourceString(R.string.a0000_key31);
	public String shortcutKey32 = MainApp.getResourceString(R.string.a0000_key32);
	public String shortcutKey33 = MainApp.getResourceString(R.string.a0000_key33);
	public String shortcutKey34 = MainApp.getResourceString(R.string.a0000_key34);
	public String shortcutKey35 = MainApp.getResourceString(R.string.a0000_key35);
	public String shortcutKey36 = MainApp.getResourceString(R.string.a0000_key36);
	public String shortcutKey37 = MainApp.getResourceString(R.string.a0000_key37);
	public String shortcutKey38 = MainApp.getResourceString(R.string.a0000_key38);
	public String shortcutKey39 = MainApp.getResourceString(R.string.a0000_key39);
	public String shortcutKey40 = MainApp.getResourceString(R.string.a0000_key40);
	public String shortcutKey41 = MainApp.getResourceString(R.string.a0000_key41);
	public String shortcutKey42 = MainApp.getResourceString(R.string.a0000_key42);
	public String shortcutKey43 = MainApp.getResourceString(R.string.a0000_key43);
	public String shortcutKey44 = MainApp.getResourceString(R.string.a0000_key44);
	public String shortcutKey45 = MainApp.getResourceString(R.string.a0000_key45);
	/**
	 * shortcutKey46 ends the run without gaps; the next field is shortcutKey50.
	 */
	public String shortcutKey46 = MainApp.getResourceString(R.string.a0000_key46);
	/**
	 * shortcutKey50 reads a0000_key50. In an array built from these fields in order, it lands at
	 * zero-based index 46, right after shortcutKey46 at 45, so its position no longer equals its
	 * number minus one.
	 */
	public String shortcutKey50 = MainApp.getResourceString(R.string.a0000_key50);
}
