package orge.html.sax;

/**
 * Makes the processor for one application type.
 */
public interface IProcessorFactory {

    public IProcessor createProcessor(int appType);
}
