package emo.ebeans.base;

import emo.ebeans.Env;

/**
 * The default label font, as the table code names it: the same as Env.
 */
public class UIDefaults extends Env {
}
