package app.layout;

/**
 * A diagram layout: places the members of a diagram shape inside its bounds by the shape's
 * layout kind (see Layout2.layout).
 */
public interface DiagramLayout extends Layout2 {

}
