package emo.fc.loader;

/**
 * The targets that an RTF parser hands what it reads to. RtfParser keeps its text receiver as a
 * TextSink and, when that receiver is an EmbeddedObjectLoader, lets it take over long runs of
 * plain hex text.
 */
public final class ParserTargets {

	private ParserTargets() {
	}

	/** The receiver of a parser's text. */
	public interface TextSink { // choice: no member is called on it; RtfParser only tests its kind
	}
}
