/*
 * One-method callback that hands a String result to whatever implements it.
 */
package emo.api;

public interface StringCallback {
    void accept(String result);
}
