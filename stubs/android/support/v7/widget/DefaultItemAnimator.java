// Stand-in for android.support.v7.widget.DefaultItemAnimator (not on Maven Central); the
// RecyclerView stand-in moves its items at once.
package android.support.v7.widget;

public class DefaultItemAnimator extends RecyclerView.ItemAnimator {
}
