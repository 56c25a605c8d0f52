package emo.wp.model;

import emo.doc.model.Document2;
import emo.wp.model.proxy.ProxyDocument;
import emo.wp.model.proxy.ProxyHolder;

/**
 * This is a factory class to create the elements from type.
 */

public class ElementFactory {

    /**
     * Return a factory holder instance.
     */
    public static ProxyHolder createPageFactory() {
        // Each getProxy call builds a new element, so elements made from one holder share no
        // state.
        return new ProxyHolder() {
            @Override
            public ProxyDocument getProxy() {
                ParagraphLayout layout = new ParagraphLayout((short) 111);
                return layout;
            }
        };
    }

    /**
     * Return a factory holder instance.
     */
    public static ProxyHolder createSectionFactory(final int section) {
        return new ProxyHolder() {
            @Override
            public ProxyDocument getProxy() {
                // Only section 3 yields a RowInsertion; any other value, including the default 0,
                // yields a type-111 ParagraphLayout.
                if (section == 3) {
                    return new RowInsertion((short) 111);
                } else
                    return new ParagraphLayout((short) 111);
            }
        };
    }

    /**
     * Return a factory holder instance.
     */
    public static ProxyHolder createParagraphFactory() {
        return new ProxyHolder() {
            @Override
            public ProxyDocument getProxy() {
                return new ElementInsertBase((short) 102);
            }
        };
    }

    /**
     * Return a factory holder instance.
     */
    public static ProxyHolder createHeadingFactory() {
        return new ProxyHolder() {
            @Override
            public ProxyDocument getProxy() {
                return new ElementInsertBase((short) 103);
            }
        };
    }

    /**
     * Return a factory holder instance.
     */
    public static ProxyHolder createTableFactory() {
        return new ProxyHolder() {
            @Override
            public ProxyDocument getProxy() {
                return new ComposeBase((short) 105);
            }
        };
    }

    /**
     * Return a factory holder instance.
     */
    public static ProxyHolder createListFactory() {
        return new ProxyHolder() {
            @Override
            public ProxyDocument getProxy() {
                return new ComposeBase((short) 104);
            }
        };
    }

    /**
     * Create an element from type. If it has some parameter which were
     * not defined into the creation method. Pass them to the parameters.
     * @param doc the document for generating elements.
     * @param elementType the type of element.
     * @param params the parameters.
     */
    public static ProxyDocument create(Document2 doc, short elementType, int...params) {
        // With no params the section selector is 0. For type 111 the first param is also passed on
        // to the element through invoke.
        int param = params.length > 0 ? params[0] : 0;
        ProxyHolder factory = null;
        switch (elementType) {
            case 111:
                factory = createSectionFactory(param);
                break;
            case 102:
                factory = createParagraphFactory();
                break;
            case 103:
                factory = createHeadingFactory();
                break;
            case 104:
                factory = createListFactory();
                break;
            case 105:
                factory = createTableFactory();
                break;
            // Every type not listed, as well as 111 when the section is not 3, ends up as a
            // type-111 ParagraphLayout.
            default:
                factory = createPageFactory();
                break;
        }
        ProxyDocument doc2 = (ProxyDocument) factory.getProxy();
        // The whole params array goes in as one int[] argument; a ComposeBase stores it as
        // paraIds, and its suppress flags stay false because no Boolean is passed.
        doc2.invoke(new Object[] { params });
        return doc2;
    }
}
