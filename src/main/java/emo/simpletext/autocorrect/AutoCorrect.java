/*
 * Keeps the autocorrect word lists and replacement pairs as static collections that are built on
 * first use. Each list starts from built-in defaults, or empty, and is then changed by add and
 * delete records stored as cells of sheet 4 through DocumentRegistry; the private load and get
 * helpers read those records once, and applyWordChanges or applyPairChanges apply them.
 * Replacement pairs also merge in a user file in properties syntax under a storage path, and that
 * file is read again whenever reloadPending is set. addWord is the one shown path that writes
 * back: it edits the symbol list in memory, rewrites the word records in the sheet and registers
 * the word with WordRegistry.
 */
package emo.simpletext.autocorrect;

import app.doors.DocumentRegistry;
import emo.main.MainApp;
import emo.resource.common.LetterStrings;
import emo.system.ErrorLog;
import emo.system.StoragePaths;
import emo.system.WordRegistry;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Vector;

public class AutoCorrect {
    /**
     * Add and delete records for the exception list, read from column 5 of sheet 4. It stays null
     * until loadExceptionLists runs, which creates it together with exceptionRemoves.
     */
    private static ArrayList<String> exceptionAdds;
    private static ArrayList<String> exceptionRemoves;
    /**
     * Each of these flags marks that its list has been built once. It is set after the build and
     * never reset in this class, so later sheet changes reach an already built list only through
     * direct edits such as addWord.
     */
    private static boolean pairsLoaded = false;
    private static boolean symbolsLoaded = false;
    private static boolean altSymbolsLoaded = false;
    private static boolean abbreviationsLoaded = false;
    private static boolean replacementsLoaded = false;
    private static boolean exceptionsLoaded = false;
    /**
     * Public so that other code can make the next getReplacementPairs call rebuild
     * replacementPairs and read the user file again. The first call also sets it, so the file is
     * read at least once.
     */
    public static boolean reloadPending = false;
    /**
     * Characters that end a key in loadProperties unless a backslash comes before them: the two
     * separators plus the whitespace characters.
     */
    private static String keyTerminators = "=: \t\r\n\f";
    /**
     * A key may be followed by one of these, which loadProperties skips once before the value.
     */
    private static String keySeparators = "=:";
    /**
     * Whitespace that loadProperties trims before a key, around the separator and at the start of
     * a continuation line.
     */
    private static String whitespaceChars = " \t\r\n\f";
    private static String propertiesFileName = "AutoCorrect.properties";
    private static String appFolderName = "AutoCorrect";
    /**
     * Full path of the user replacement file, built once by getUserFilePath and reused after that.
     */
    private static String userFilePath;
    /**
     * Words the user added to or deleted from the symbol lists, from column 2 of sheet 4.
     * loadAddedWords creates both lists together, and addWord changes them in place before saving
     * them back.
     */
    private static ArrayList<String> addedWords;
    private static ArrayList<String> removedWords;
    /**
     * Flattened pair records: each add or delete takes two entries in a row, key then value. That
     * layout is why applyPairChanges steps by 2.
     */
    private static ArrayList<String> pairAdds;
    private static ArrayList<String> pairRemoves;
    /**
     * Add and delete records for abbreviations, from column 3, created together by
     * loadAbbreviationLists.
     */
    private static ArrayList<String> abbreviationAdds;
    private static ArrayList<String> abbreviationRemoves;
    /**
     * Add and delete records for the replacement word list, from column 4, created together by
     * loadReplacementLists.
     */
    private static ArrayList<String> replacementAdds;
    private static ArrayList<String> replacementRemoves;
    /**
     * Symbol list served when the application type is 1, built from symbolDefaults. altSymbolList
     * serves every other type and is built from altSymbolDefaults.
     */
    private static Vector<String> symbolList = new Vector<String>();
    private static Vector<String> altSymbolList = new Vector<String>();
    /**
     * Working pair list that getReplacementPairs returns. Each element is a two-element Vector of
     * key and value. It holds the entries of builtInPairs plus whatever the user file merges in,
     * and it is cleared and refilled on each reload.
     */
    private static Vector replacementPairs = new Vector();
    /**
     * Built-in pairs with the sheet pair records applied. Built only once, this is the base that
     * every reload of replacementPairs starts from.
     */
    private static Vector builtInPairs = new Vector();
    private static Vector unusedList = new Vector();
    /**
     * Abbreviation list built from abbreviationDefaults plus the column 3 records. replacementList
     * and exceptionList below start empty and are built from the sheet records alone.
     */
    private static Vector<String> abbreviationList = new Vector<String>();
    private static Vector<String> replacementList = new Vector<String>();
    private static Vector<String> exceptionList = new Vector<String>();
    /**
     * The literal is already in alphabetical order, and getAbbreviations copies it without
     * sorting.
     */
    private static String[] abbreviationDefaults = new String[]{"a.", "acct.", "af.", "al.", "approx.", "appt.", "apr.", "apt.", "assoc.", "asst.", "b.", "c.", "ca.", "co.", "cont.", "corp.", "ct.", "d.", "dec.", "defn.", "e.", "equip.", "esp.", "est.", "etc.", "ext.", "f.", "feb.", "g.", "gov.", "w.", "wed.", "x.", "y.", "z." };
    public static String defaultLabelY = LetterStrings.firstLabelText;
    public static String defaultLabelX = LetterStrings.secondLabelText;
    /**
     * Public and sorted in place by the first getSymbolList call for application type 1, so its
     * element order after that call differs from the order written here. Null or empty entries are
     * left out of the list.
     */
    public static String[] symbolDefaults = new String[]{ LetterStrings.attentionText, LetterStrings.alAttentionText, LetterStrings.alAttnText, LetterStrings.closingText, LetterStrings.bestRegardsText, LetterStrings.wishesText,
        LetterStrings.cordiallyText, LetterStrings.loveText,
            LetterStrings.regardsText, LetterStrings.rYoursText, LetterStrings.respectfullyText, LetterStrings.sYoursText,
        LetterStrings.sincerelyText, LetterStrings.careText, LetterStrings.thankText, LetterStrings.thanksText, LetterStrings.yoursText, LetterStrings.headerText, LetterStrings.pageText,
            LetterStrings.authorText, LetterStrings.confidText, LetterStrings.createdByText, LetterStrings.createdOnText, LetterStrings.filenameText, LetterStrings.fAndPText, LetterStrings.lastPText, LetterStrings.pageXyText,
            LetterStrings.mailingText, LetterStrings.certifiedText, LetterStrings.confidentialText, LetterStrings.personalText,
        LetterStrings.registeredText, LetterStrings.specialText, LetterStrings.airmailText, LetterStrings.facsimileText,
            LetterStrings.overnightText, LetterStrings.normalText, LetterStrings.initialsText, LetterStrings.rLineText, LetterStrings.replyText, LetterStrings.reText, LetterStrings.referenceText,
        LetterStrings.salutationText, LetterStrings.momText, LetterStrings.sirText, LetterStrings.ladiesText, LetterStrings.whomText,
                LetterStrings.subjectText, LetterStrings.salutationSubjectText};
    /**
     * Holds the same LetterStrings entries as symbolDefaults except headerText, pageText,
     * authorText, confidText and pageXyText. It is sorted in place on the first build of
     * altSymbolList.
     */
    private static String[] altSymbolDefaults = new String[]{LetterStrings.attentionText, LetterStrings.alAttentionText, LetterStrings.alAttnText, LetterStrings.closingText, LetterStrings.bestRegardsText, LetterStrings.wishesText,
        LetterStrings.cordiallyText, LetterStrings.loveText, LetterStrings.regardsText, LetterStrings.rYoursText, LetterStrings.respectfullyText, LetterStrings.sYoursText,
        LetterStrings.sincerelyText, LetterStrings.careText, LetterStrings.thankText, LetterStrings.thanksText, LetterStrings.yoursText,
            LetterStrings.createdByText, LetterStrings.createdOnText, LetterStrings.filenameText, LetterStrings.fAndPText,
            LetterStrings.lastPText, LetterStrings.mailingText, LetterStrings.certifiedText, LetterStrings.confidentialText, LetterStrings.personalText,
        LetterStrings.registeredText, LetterStrings.specialText, LetterStrings.airmailText, LetterStrings.facsimileText, LetterStrings.overnightText, LetterStrings.normalText, LetterStrings.initialsText,
        LetterStrings.rLineText, LetterStrings.replyText, LetterStrings.reText, LetterStrings.referenceText, LetterStrings.salutationText, LetterStrings.momText, LetterStrings.sirText,
        LetterStrings.ladiesText, LetterStrings.whomText, LetterStrings.subjectText, LetterStrings.salutationSubjectText};
    /**
     * Typed character sequences paired with single Unicode replacements. getReplacementPairs adds
     * them to builtInPairs ahead of the typo pairs.
     */
    private static String[][] symbolReplacements = new String[][]{{"(c)", "\u00a9"}, {"(r)", "\u00ae"}, {"(tm)", "\u2122"}, {"-->", "\u2192"},
        {"......", "\u2026\u2026"}, {"<--", "\u2190"}};
    /**
     * Typo pairs, each holding a misspelling and its correction. A key may contain spaces,
     * apostrophes, semicolons or capitals, so one key can cover several typed words, and a
     * correction may add a space or an accented letter. They are added to builtInPairs in the
     * order written here.
     */
    private static String[][] typoReplacements = new String[][]{{"abotu", "about"}, {"abouta", "about a"}, {"aboutit", "about it"},
        {"aboutthe", "about the"}, {"abscence", "absence"}, {"accesories", "accessories"}, {"accidant", "accident"},
        {"accomodate", "accommodate"}, {"accordingto", "according to"}, {"accross", "across"}, {"acheive", "achieve"},
        {"acheived", "achieved"}, {"acheiving", "achieving"}, {"acn", "can"}, {"acommodate", "accommodate"},
        {"acomodate", "accommodate"}, {"actualyl", "actually"}, {"additinal", "additional"}, {"addtional", "additional"},
        {"adequit", "adequate"}, {"adequite", "adequate"}, {"adn", "and"}, {"advanage", "advantage"}, {"affraid", "afraid"},
        {"afterthe", "after the"}, {"againstthe", "against the"}, {"aganist", "against"}, {"aggresive", "aggressive"},
        {"agian", "again"}, {"agreemeent", "agreement"}, {"agreemeents", "agreements"}, {"agreemnet", "agreement"},
        {"agreemnets", "agreements"}, {"agressive", "aggressive"}, {"ahppen", "happen"}, {"ahve", "have"}, {"allwasy", "always"},
        {"allwyas", "always"}, {"almots", "almost"}, {"almsot", "almost"}, {"alomst", "almost"}, {"alot", "a lot"},
        {"alraedy", "already"}, {"alreayd", "already"}, {"alreday", "already"}, {"alwasy", "always"}, {"alwats", "always"},
        {"alway", "always"}, {"alwyas", "always"}, {"amde", "made"}, {"Ameria", "America"}, {"amke", "make"}, {"amkes", "makes"},
        {"anbd", "and"}, {"andone", "and one"}, {"andt he", "and the"}, {"andteh", "and the"}, {"andthe", "and the"},
        {"anothe", "another"}, {"anual", "annual"}, {"apparant", "apparent"}, {"apparrent", "apparent"},
        {"appearence", "appearance"}, {"appeares", "appears"}, {"applicaiton", "applications"}, {"applyed", "applied"},
        {"appointiment", "appointment"}, {"approrpiate", "appropriate"}, {"approrpriate", "appropriate"},
        {"aquisition", "acquisition"}, {"aquisitions", "acquisitions"}, {"aren;t", "aren't"}, {"arguement", "argument"},
        {"arguements", "arguments"}, {"arn't", "aren't"}, {"arond", "around"}, {"artical", "article"}, {"articel", "article"},
        {"asdvertising", "advertising"}, {"askt he", "ask the"}, {"assistent", "assistant"}, {"asthe", "as the"},
        {"atention", "attention"}, {"atmospher", "atmosphere"}, {"attentioin", "attention"}, {"atthe", "at the"},
        {"audeince", "audience"}, {"audiance", "audience"}, {"availalbe", "available"}, {"awya", "away"}, {"aywa", "away"},
        {"bakc", "back"}, {"balence", "balance"}, {"ballance", "balance"}, {"baout", "about"}, {"bcak", "back"},
        {"beacuse", "because"}, {"becasue", "because"}, {"becaus", "because"}, {"becausea", "because a"}, {"becauseof", "because of"},
        {"becausethe", "because the"}, {"becauseyou", "because you"}, {"becomeing", "becoming"}, {"becomming", "becoming"},
        {"becuase", "because"}, {"becuse", "because"}, {"befoer", "before"}, {"beggining", "beginning"}, {"begining", "beginning"},
        {"beginining", "beginning"}, {"beleiev", "believe"}, {"beleieve", "believe"}, {"beleif", "belief"}, {"beleive", "believe"},
        {"beleived", "believed"}, {"beleives", "believes"}, {"benifit", "benefit"}, {"benifits", "benefits"}, {"betwen", "between"},
        {"beutiful", "beautiful"}, {"blase", "blasé"}, {"boxs", "boxes"}, {"brodcast", "broadcast"}, {"butthe", "but the"},
        {"bve", "be"}, {"byt he", "by the"}, {"cafe", "café"}, {"caharcter", "character"}, {"calcullated", "calculated"},
        {"calulated", "calculated"}, {"can't of been", "can't have been"}, {"can;t", "can't"}, {"candidtae", "candidate"},
        {"candidtaes", "candidates"}, {"catagory", "category"}, {"categiory", "category"}, {"certian", "certain"},
        {"challange", "challenge"}, {"challanges", "challenges"}, {"chaneg", "change"}, {"chanegs", "changes"},
        {"changable", "changeable"}, {"changeing", "changing"}, {"changng", "changing"}, {"charachter", "character"},
        {"charachters", "characters"}, {"charactor", "character"}, {"charecter", "character"}, {"charector", "character"},
        {"cheif", "chief"}, {"chekc", "check"}, {"chnage", "change"}, {"cieling", "ceiling"}, {"circut", "circuit"},
        {"claer", "clear"}, {"claered", "cleared"}, {"claerly", "clearly"}, {"cliant", "client"}, {"cliche", "cliché"},
        {"cna", "can"}, {"colection", "collection"}, {"comanies", "companies"}, {"comany", "company"},
        {"comapnies", "companies"}, {"comapny", "company"}, {"combintation", "combination"}, {"comited", "committed"},
        {"comittee", "committee"}, {"commadn", "command"}, {"comming", "coming"}, {"commitee", "committee"},
        {"committe", "committee"}, {"committment", "commitment"}, {"committments", "commitments"}, {"committy", "committee"},
        {"comntain", "contain"}, {"comntains", "contains"}, {"compair", "compare"}, {"company;s", "company's"},
        {"compleated", "completed"}, {"compleatly", "completely"}, {"compleatness", "completeness"}, {"completly", "completely"},
        {"completness", "completeness"}, {"composate", "composite"}, {"comtain", "contain"}, {"comtains", "contains"},
        {"comunicate", "communicate"}, {"comunity", "community"}, {"condolances", "condolences"}, {"conected", "connected"},
        {"conferance", "conference"}, {"confirmmation", "confirmation"}, {"considerit", "considerate"},
        {"considerite", "considerate"}, {"consonent", "consonant"}, {"conspiricy", "conspiracy"}, {"consultent", "consultant"},
        {"convertable", "convertible"}, {"cooparate", "cooperate"}, {"cooporate", "cooperate"}, {"corpration", "corporation"},
        {"corprations", "corporations"}, {"corruptable", "corruptible"}, {"cotten", "cotton"}, {"coudl", "could"},
        {"coudln't", "couldn't"}, {"coudn't", "couldn't"}, {"could of been", "could have been"}, {"could of bad", "could have had"},
        {"couldn;t", "couldn't"}, {"couldnt", "couldn't"}, {"couldthe", "could the"}, {"cpoy", "copy"}, {"creme", "crème"},
        {"ctaegory", "category"}, {"cusotmer", "customer"}, {"cusotmers", "customers"}, {"cutsomer", "customer"},
        {"cutsomers", "customers"}, {"cxan", "can"}, {"danceing", "dancing"}, {"dcument", "document"}, {"deatils", "details"},
        {"decison", "decision"}, {"decisons", "decisions"}, {"decor", "décor"}, {"defendent", "defendant"},
        {"definately", "definitely"}, {"deja vu", "déjà vu"}, {"deptartment", "department"}, {"desicion", "decision"},
        {"desicions", "decisions"}, {"desision", "decision"}, {"desisions", "decisions"}, {"detente", "détente"},
        {"develeoprs", "developers"}, {"devellop", "develop"}, {"develloped", "developed"}, {"develloper", "developer"},
        {"devellopers", "developers"}, {"develloping", "developing"}, {"devellopment", "development"},
        {"devellopments", "developments"}, {"devellops", "develop"}, {"develope", "develop"}, {"developement", "development"},
        {"developements", "developments"}, {"developor", "developer"}, {"developors", "developers"},
        {"develpement", "development"}, {"diaplay", "display"}, {"didint", "didn't"}, {"didn;t", "didn't"}, {"didnot", "did not"},
        {"didnt", "didn't"}, {"difefrent", "different"}, {"diferences", "differences"}, {"differance", "difference"},
        {"differances", "differences"}, {"differant", "different"}, {"differemt", "different"}, {"differnt", "different"},
        {"diffrent", "different"}, {"directer", "director"}, {"directers", "directors"}, {"directiosn", "direction"},
        {"disatisfied", "dissatisfied"}, {"discoverd", "discovered"}, {"disign", "design"}, {"dispaly", "display"},
        {"dissonent", "dissonant"}, {"distribusion", "distribution"}, {"divsion", "division"}, {"do'nt", "don't"},
        {"docuement", "document"}, {"docuemnt", "document"}, {"documetn", "document"}, {"documnet", "document"},
        {"documnets", "documents"}, {"doe snot", "does not"}, {"doens't", "doesn't"}, {"doese", "does"}, {"doesn;t", "doesn't"},
        {"doesnt", "doesn't"}, {"doign", "doing"}, {"doimg", "doing"}, {"doind", "doing"}, {"dollers", "dollars"},
        {"don't no", "don't know"}, {"don;t", "don't"}, {"donig", "doing"}, {"dont", "don't"}, {"dosn't", "doesn't"},
        {"driveing", "driving"}, {"drnik", "drink"}, {"eclair", "éclair"}, {"efel", "feel"}, {"effecient", "efficient"},
        {"efort", "effort"}, {"eforts", "efforts"}, {"ehr", "her"}, {"eligable", "eligible"}, {"embarass", "embarrass"},
        {"emigre", "emigre"}, {"enought", "enough"}, {"entree", "entrée"}, {"equippment", "equipment"},
        {"equivalant", "equivalent"}, {"esle", "else"}, {"especally", "especially"}, {"especialyl", "especially"},
        {"espesially", "especially"}, {"excellant", "excellent"}, {"excercise", "exercise"}, {"exchagne", "exchange"},
        {"exchagnes", "exchanges"}, {"excitment", "excitement"}, {"exhcange", "exchange"}, {"exhcanges", "exchanges"},
        {"experiance", "experience"}, {"experienc", "experience"}, {"exprience", "experience"}, {"exprienced", "experienced"},
        {"eyt", "yet"}, {"facade", "façade"}, {"faeture", "feature"}, {"faetures", "features"}, {"familair", "familiar"},
        {"familar", "familiar"}, {"familliar", "familiar"}, {"fammilliar", "familiar"}, {"feild", "field"}, {"feilds", "fields"},
        {"fianlly", "finally"}, {"fidn", "find"}, {"finalyl", "finally"}, {"firends", "friends"}, {"firts", "first"},
        {"follwo", "follow"}, {"follwoing", "following"}, {"fora", "for a"}, {"foriegn", "foreign"}, {"forthe", "for the"},
        {"forwrd", "forward"}, {"forwrds", "forwards"}, {"foudn", "found"}, {"foward", "forward"}, {"fowards", "forwards"},
        {"freind", "friend"}, {"freindly", "friendly"}, {"freinds", "friends"}, {"frmo", "from"}, {"fromt he", "from the"},
        {"fromthe", "from the"}, {"furneral", "funeral"}, {"fwe", "few"}, {"garantee", "guarantee"}, {"gaurd", "guard"},
        {"gemeral", "general"}, {"gerat", "great"}, {"geting", "getting"}, {"gettin", "getting"}, {"gievn", "given"},
        {"giveing", "giving"}, {"gloabl", "global"}, {"goign", "going"}, {"gonig", "going"}, {"govenment", "government"},
        {"goverment", "government"}, {"gruop", "group"}, {"gruops", "groups"}, {"grwo", "grow"}, {"guidlines", "guidelines"},
        {"hadbeen", "had been"}, {"hadn;t", "hadn't"}, {"haev", "have"}, {"hapen", "happen"}, {"hapened", "happened"},
        {"hapening", "happening"}, {"hapens", "happens"}, {"happend", "happened"}, {"hasbeen", "has been"}, {"hasn;t", "hasn't"},
        {"hasnt", "hasn't"}, {"havebeen", "have been"}, {"haveing", "having"}, {"haven;t", "haven't"}, {"hda", "had"},
        {"he;ll", "he'll"}, {"hearign", "hearing"}, {"helpfull", "helpful"}, {"herat", "heart"}, {"here;s", "here's"},
        {"hesaid", "he said"}, {"hewas", "he was"}, {"hge", "he"}, {"hismelf", "himself"}, {"hlep", "help"}, {"hsa", "has"},
        {"hsi", "his"}, {"hte", "the"}, {"htere", "there"}, {"htese", "these"}, {"htey", "they"}, {"hting", "thing"},
        {"htink", "think"}, {"htis", "this"}, {"htp:", "http:"}, {"http:\\", "http://"}, {"httpL", "http:"}, {"hvae", "have"},
        {"hvaing", "having"}, {"hwich", "which"}, {"i", "I"}, {"i snot", "is not"}, {"I,m", "I'm"}, {"I;d", "I'd"},
        {"I;ll", "I'll"}, {"idae", "idea"}, {"idaes", "ideas"}, {"identofy", "identify"}, {"ihs", "his"}, {"its the", "it's the"},
        {"imediate", "immediate"}, {"imediatly", "immediately"}, {"immediatly", "immediately"}, {"importent", "important"},
        {"importnat", "important"}, {"impossable", "impossible"}, {"improvemnt", "improvement"}, {"improvment", "improvement"},
        {"includ", "include"}, {"indecate", "indicate"}, {"indenpendence", "independence"}, {"indenpendent", "independent"},
        {"indepedent", "independent"}, {"indepedence", "independence"}, {"indepedant", "independent"}, {"influance", "influence"},
        {"infomation", "information"}, {"informatoin", "information"}, {"inital", "initial"}, {"instaleld", "installed"},
        {"insted", "instead"}, {"insurence", "insurance"}, {"int he", "in the"}, {"inteh", "in the"}, {"interum", "interim"},
        {"inthe", "in the"}, {"inwhich", "in which"}, {"isn;t", "isn't"}, {"isthe", "is the"}, {"it snot", "it's not"},
        {"it' snot", "it's not"}, {"it;ll", "it'll"}, {"it;s", "it's"}, {"itis", "it is"}, {"ititial", "initial"},
        {"itnerest", "interest"}, {"itnerested", "interested"}, {"itneresting", "interesting"}, {"itnerests", "interests"},
        {"its a", "it's a"}, {"its the", "it's the"}, {"itwas", "it was"}, {"iwll", "will"}, {"iwth", "with"}, {"jsut", "just"},
        {"jugment", "judgment"}, {"knowldge", "knowledge"}, {"knowlege", "knowledge"}, {"knwo", "know"}, {"knwon", "known"},
        {"knwos", "knows"}, {"konw", "know"}, {"konwn", "known"}, {"konws", "knows"}, {"labratory", "laboratory"},
        {"lastyear", "last year"}, {"learnign", "learning"}, {"lenght", "length"}, {"let's him", "lets him"},
        {"let's it", "lets it"}, {"let;s", "let's"}, {"levle", "level"}, {"libary", "library"}, {"librarry", "library"},
        {"libery", "library"}, {"liek", "like"}, {"liekd", "liked"}, {"lieutenent", "lieutenant"}, {"liev", "live"},
        {"likly", "likely"}, {"lisense", "license"}, {"littel", "little"}, {"litttle", "little"}, {"liuke", "like"},
        {"liveing", "living"}, {"loev", "love"}, {"lonly", "lonely"}, {"lookign", "looking"}, {"maintenence", "maintenance"},
        {"makeing", "making"}, {"managment", "management"}, {"mantain", "maintain"}, {"marraige", "marriage"},
        {"may of been", "may have been"}, {"may of had", "may have had"}, {"memeber", "member"}, {"merchent", "merchant"},
        {"mesage", "message"}, {"mesages", "messages"}, {"might of been", "might have been"}, {"might of had", "might have had"},
        {"mispell", "misspell"}, {"mispelling", "misspelling"}, {"mispellings", "misspellings"}, {"mkae", "make"}, {"mkaes", "makes"},
        {"mkaing", "making"}, {"moeny", "money"}, {"morgage", "mortgage"}, {"mroe", "more"}, {"must of been", "must have been"},
        {"must of had", "must have had"}, {"mysefl", "myself"}, {"myu", "my"}, {"naive", "naïve"}, {"necassarily", "necessarily"},
        {"necassary", "necessary"}, {"neccessarily", "necessarily"}, {"neccessary", "necessary"}, {"necesarily", "necessarily"},
        {"necesary", "necessary"}, {"negotiaing", "negotiating"}, {"nkow", "know"}, {"nothign", "nothing"}, {"nver", "never"},
        {"nwe", "new"}, {"nwo", "now"}, {"obediant", "obedient"}, {"ocasion", "occasion"}, {"occassion", "occasion"},
        {"occured", "occurred"}, {"occurence", "occurrence"}, {"occurrance", "occurrence"}, {"ocur", "occur"}, {"oeprator", "operator"},
        {"ofits", "of its"}, {"oft he", "of the"}, {"ofthe", "of the"}, {"oging", "going"}, {"ohter", "other"}, {"omre", "more"},
        {"oneof", "one of"}, {"onepoint", "one point"}, {"ont he", "on the"}, {"onthe", "on the"}, {"onyl", "only"},
        {"oppasite", "opposite"}, {"opperation", "operation"}, {"oppertunity", "opportunity"}, {"opposate", "opposite"},
        {"opposible", "opposable"}, {"opposit", "opposite"}, {"oppotunities", "opportunities"}, {"oppotunity", "opportunity"},
        {"orginization", "organization"}, {"orginized", "organized"}, {"otehr", "other"}, {"otu", "out"}, {"outof", "out of"},
        {"overthe", "over the"}, {"owrk", "work"}, {"owuld", "would"}, {"oxident", "oxidant"}, {"papaer", "paper"},
        {"parliment", "parliament"}, {"partof", "part of"}, {"paymetn", "payment"}, {"paymetns", "payments"}, {"pciture", "picture"},
        {"peice", "piece"}, {"peices", "pieces"}, {"peolpe", "people"}, {"peopel", "people"}, {"percentof", "percent of"},
        {"percentto", "percent to"}, {"performence", "performance"}, {"perhasp", "perhaps"}, {"perhpas", "perhaps"},
        {"permanant", "permanent"}, {"perminent", "permanent"}, {"personalyl", "personally"}, {"pleasent", "pleasant"},
        {"poeple", "people"}, {"porblem", "problem"}, {"porblems", "problems"}, {"porvide", "provide"}, {"possable", "possible"},
        {"postition", "position"}, {"potentialy", "potentially"}, {"pregnent", "pregnant"}, {"presance", "presence"},
        {"probelm", "problem"}, {"probelms", "problems"}, {"prominant", "prominent"}, {"protege", "protégé"}, {"protoge", "protege"},
        {"psoition", "position"}, {"ptogress", "progress"}, {"puting", "putting"}, {"pwoer", "power"}, {"quater", "quarter"},
        {"quaters", "quarters"}, {"quesion", "question"}, {"quesions", "questions"}, {"questioms", "questions"},
        {"questiosn", "questions"}, {"questoin", "question"}, {"quetion", "question"}, {"quetions", "questions"},
        {"realyl", "really"}, {"reccomend", "recommend"}, {"reccommend", "recommend"}, {"receieve", "receive"},
        {"recieve", "receive"}, {"recieved", "received"}, {"recieving", "receiving"}, {"recomend", "recommend"},
        {"recomendation", "recommendation"}, {"recomendations", "recommendations"}, {"recomended", "recommended"},
        {"reconize", "recognize"}, {"recrod", "record"}, {"religous", "religious"}, {"reluctent", "reluctant"},
        {"remeber", "remember"}, {"reommend", "recommend"}, {"representativs", "representatives"},
        {"representives", "representatives"}, {"represetned", "represented"}, {"represnt", "represent"},
        {"reserach", "research"}, {"resollution", "resolution"}, {"resorces", "resources"}, {"respomd", "respond"},
        {"respomse", "response"}, {"responce", "response"}, {"responsability", "responsibility"}, {"responsable", "responsible"},
        {"responsibile", "responsible"}, {"responsiblity", "responsibility"}, {"restaraunt", "restaurant"},
        {"restuarant", "restaurant"}, {"reult", "result"}, {"reveiw", "review"}, {"reveiwing", "reviewing"}, {"rumers", "rumors"},
        {"rwite", "write"}, {"saidhe", "said he"}, {"saidit", "said it"}, {"saidt he", "said the"}, {"saidthat", "said that"},
        {"saidthe", "said the"}, {"scedule", "schedule"}, {"sceduled", "scheduled"}, {"seance", "séance"}, {"secratary", "secretary"},
        {"sectino", "section"}, {"seh", "she"}, {"selectoin", "selection"}, {"sentance", "sentence"}, {"separeate", "separate"},
        {"seperate", "separate"}, {"sercumstances", "circumstances"}, {"shcool", "school"}, {"she;ll", "she'll"},
        {"shesaid", "she said"}, {"shineing", "shining"}, {"shiped", "shipped"}, {"shoudl", "should"}, {"shoudln't", "shouldn't"},
        {"should of been", "should have been"}, {"should of had", "should have had"}, {"shouldent", "shouldn't"},
        {"shouldn;t", "shouldn't"}, {"shouldnt", "shouldn't"}, {"showinf", "showing"}, {"signifacnt", "significant"},
        {"simalar", "similar"}, {"similiar", "similar"}, {"simpyl", "simply"}, {"sincerly", "sincerely"}, {"sitll", "still"},
        {"smae", "same"}, {"smoe", "some"}, {"soem", "some"}, {"sohw", "show"}, {"soical", "social"}, {"somethign", "something"},
        {"someting", "something"}, {"somewaht", "somewhat"}, {"somthing", "something"}, {"somtimes", "sometimes"},
        {"sot hat", "so that"}, {"soudn", "sound"}, {"soudns", "sounds"}, {"speach", "speech"}, {"specificaly", "specifically"},
        {"specificalyl", "specifically"}, {"statment", "statement"}, {"statments", "statements"}, {"stnad", "stand"},
        {"stopry", "story"}, {"stoyr", "story"}, {"stpo", "stop"}, {"strentgh", "strength"}, {"stroy", "story"},
        {"struggel", "struggle"}, {"strugle", "struggle"}, {"studnet", "student"}, {"successfull", "successful"},
        {"successfuly", "successfully"}, {"successfulyl", "successfully"}, {"sucess", "success"}, {"sucessfull", "successful"},
        {"sufficiant", "sufficient"}, {"suposed", "supposed"}, {"suppossed", "supposed"}, {"suprise", "surprise"},
        {"suprised", "surprised"}, {"swiming", "swimming"}, {"tahn", "than"}, {"taht", "that"}, {"taleke", "talked"},
        {"talkign", "talking"}, {"tath", "that"}, {"tecnical", "technical"}, {"teh", "the"}, {"tehy", "they"},
        {"tellt he", "tell the"}, {"termoil", "turmoil"}, {"tghe", "the"}, {"tghis", "this"}, {"thansk", "thanks"},
        {"thats", "that's"}, {"thatt he", "that the"}, {"thatthe", "that the"}, {"thecompany", "the company"},
        {"thefirst", "the first"}, {"thefovernment", "the government"}, {"their are", "there are"}, {"their is", "there is"},
        {"themself", "themselves"}, {"themselfs", "themselves"}, {"thenew", "the new"}, {"there's is", "theirs is"},
        {"theri", "their"}, {"thesame", "the same"}, {"thetwo", "the two"}, {"they're are", "there are"},
        {"they're is", "there is"}, {"they;l", "they'll"}, {"they;ll", "they'll"}, {"they;r", "they're"}, {"they;re", "they're"},
        {"they;v", "they've"}, {"they;ve", "they've"}, {"theyll", "they'll"}, {"theyve", "they've"}, {"thgat", "that"},
        {"thge", "the"}, {"thier", "their"}, {"thigsn", "things"}, {"thisyear", "this year"}, {"thna", "than"}, {"thne", "then"},
        {"thnig", "thing"}, {"thnigs", "things"}, {"threatend", "threatened"}, {"thsi", "this"}, {"thsoe", "those"},
        {"thta", "that"}, {"tihs", "this"}, {"timne", "time"}, {"tiogether", "together"}, {"tje", "the"}, {"tjhe", "the"},
        {"tkae", "take"}, {"tkaes", "takes"}, {"tkaing", "taking"}, {"tlaking", "talking"}, {"todya", "today"},
        {"togehter", "together"}, {"toldt he", "told the"}, {"tomotow", "tomorrow"}, {"tongiht", "tonight"},
        {"tonihgt", "tonight"}, {"tot he", "to the"}, {"totaly", "totally"}, {"totalyl", "totally"}, {"tothe", "to the"},
        {"towrad", "toward"}, {"traditionalyl", "traditionally"}, {"transfered", "transferred"}, {"truely", "truly"},
        {"truley", "truly"}, {"tryed", "tried"}, {"tthe", "the"}, {"tyhat", "that"}, {"tyhe", "the"}, {"tythm", "rhythm"},
        {"udnerstand", "understand"}, {"understnad", "understand"}, {"undert he", "under the"}, {"UnitedStates", "United States"},
        {"unliek", "unlike"}, {"unpleasently", "unpleasantly"}, {"untill", "until"}, {"useing", "using"}, {"usualyl", "usually"},
        {"veyr", "very"}, {"virtualyl", "virtually"}, {"vis-a-vis", "vis-à-vis"}, {"vrey", "very"}, {"vulnerible", "vulnerable"},
        {"wa snot", "was not"}, {"waht", "what"}, {"warrent", "warrant"}, {"wasnt", "wasn't"}, {"watn", "want"}, {"we;d", "we'd"},
        {"we;ll", "we'll"}, {"we;re", "we're"}, {"we;ve", "we've"}, {"wehn", "when"}, {"wern't", "weren't"}, {"werre", "were"},
        {"what;s", "what's"}, {"whcih", "which"}, {"whent he", "when the"}, {"where;s", "where's"}, {"wherre", "where"},
        {"whic", "which"}, {"whicht he", "which the"}, {"whihc", "which"}, {"who;s", "who's"}, {"who;ve", "who've"},
        {"whta", "what"}, {"wief", "wife"}, {"wierd", "weird"}, {"wihch", "which"}, {"wiht", "with"},
        {"will of been", "will have been"}, {"will of had", "will have had"}, {"willbe", "will be"}, {"windoes", "windows"},
        {"witha", "with a"}, {"withe", "with"}, {"witht he", "with the"}, {"withthe", "with the"}, {"wiull", "will"},
        {"wnat", "want"}, {"wnated", "wanted"}, {"wnats", "wants"}, {"wo'nt", "won't"}, {"woh", "who"}, {"wohle", "whole"},
        {"wokr", "work"}, {"won;t", "won't"}, {"woudl", "would"}, {"woudln't", "wouldn't"}, {"would of been", "would have been"},
        {"would of had", "would have had"}, {"wouldbe", "would be"}, {"wouldn;t", "wouldn't"}, {"wouldnt", "wouldn't"},
        {"wriet", "write"}, {"writting", "writing"}, {"wrod", "word"}, {"wroet", "wrote"}, {"wroking", "working"}, {"wtih", "with"},
        {"wuould", "would"}, {"wya", "way"}, {"yera", "year"}, {"yeras", "years"}, {"yersa", "years"}, {"yoiu", "you"},
        {"you're own", "your own"}, {"you;d", "you'd"}, {"you;re", "you're"}, {"youare", "you are"}, {"your a", "you're a"},
        {"your an", "you're an"}, {"your her", "you're her"}, {"your here", "you're here"}, {"your his", "you're his"},
        {"your my", "you're my"}, {"your the", "you're the"}, {"your their", "you're their"}, {"your your", "you're your"},
        {"youve", "you've"}, {"ytou", "you"}, {"yuo", "you"}, {"yuor", "your"}};

    /**
     * Public access to the added-word list. The first call triggers the sheet load, and callers
     * get the live list, so their changes reach what addWord later saves.
     */
    public static ArrayList<String> getAddedWords() {
        return getAddedWordList();
    }

    /**
     * Returns the symbol list for the current application type and builds it on first use: the
     * defaults are sorted, copied without null or empty entries, and then the column 2 delete and
     * add records are applied. The flag argument is not read.
     */
    public static Vector<String> getSymbolList(boolean flag) {
        int appType = MainApp.getInstance().getAppType();
        // Type 1 gets symbolList and every other type gets altSymbolList. Both lists receive the
        // same added and removed words.
        if (appType == 1) {
            if (!symbolsLoaded) {
                // Sorting puts the defaults in String order before copying, so the vector starts
                // in sorted order for the sorted remove and insert in applyWordChanges.
                Arrays.sort(symbolDefaults);
                for(int index = 0; index < symbolDefaults.length; ++index) {
                    // LetterStrings entries may be null or empty, and these are skipped so the
                    // list never holds them.
                    if (symbolDefaults[index] != null && !symbolDefaults[index].equals("")) {
                        symbolList.add(symbolDefaults[index]);
                    }
                }

                // The symbolsLoaded flag is set only after the changes are applied, so a call made
                // during the build would start it again.
                applyWordChanges(symbolList, getAddedWordList(), getRemovedWords());
                symbolsLoaded = true;
            }

            return symbolList;
        } else {
            if (!altSymbolsLoaded) {
                Arrays.sort(altSymbolDefaults);

                for(int index = 0; index < altSymbolDefaults.length; ++index) {
                    if (altSymbolDefaults[index] != null && !altSymbolDefaults[index].equals("")) {
                        altSymbolList.add(altSymbolDefaults[index]);
                    }
                }

                applyWordChanges(altSymbolList, getAddedWordList(), getRemovedWords());
                altSymbolsLoaded = true;
            }

            return altSymbolList;
        }
    }

    /**
     * Reads add and delete records from one column of sheet 4. The cell at row - 1 holds the cell
     * count, and the records follow from row as pairs of cells: type, then word. For example, row
     * 3 with count 4 reads type and word at rows 3 and 4, then at rows 5 and 6. The words are
     * appended to the caller's lists.
     */
    public static void loadWordLists(int row, int column, ArrayList<String> added, ArrayList<String> removed) {
        int count = 0;
        // If the count cell is missing, count stays 0 and the loop below reads nothing.
        Object countValue = DocumentRegistry.getSheetValue(4, row - 1, column);
        if (countValue != null) {
            count = (Integer)countValue;
        }

        // The condition offset <= count - 2 reads only whole pairs. With count 5, offsets 0 and 2
        // are read and the odd fifth cell is ignored.
        for(int offset = 0; offset <= count - 2; offset += 2) {
            int current = row + offset;
            String type = (String)DocumentRegistry.getSheetValue(4, current, column);
            String word = (String)DocumentRegistry.getSheetValue(4, current + 1, column);
            if (type != null || word != null) {
                // Types are matched ignoring case. A type other than A or D is skipped and adds
                // its word to neither list.
                if (type.equalsIgnoreCase("A")) {
                    added.add(word);
                } else if (type.equalsIgnoreCase("D")) {
                    removed.add(word);
                }
            }
        }

    }

    // Reads "key=value" lines in properties-file syntax and merges them into the replacement pairs
    private static synchronized void loadProperties(BufferedReader reader) throws IOException {
        // Each pass handles one logical line, and the method returns when the reader reaches end
        // of input.
        while(true) {
            String line = reader.readLine();
            if (line == null) {
                return;
            }

            if (line.length() > 0) {
                int keyStart = 0;
                char first = line.charAt(0);
                // Blank lines fail the length check above. A '#' or '!' marks a comment only when
                // it is the very first character, so a comment marker after leading whitespace is
                // parsed as part of a key.
                if (first != '#' && first != '!') {
                    // Joins continuation lines. While the line ends in an unescaped backslash,
                    // that backslash is dropped and the next line, stripped of leading whitespace,
                    // is appended. Every join removes one trailing backslash, so the loop stops at
                    // end of input.
                    while(endsWithContinuation(line)) {
                        String nextLine = reader.readLine();
                        // If input ends right after a continuation, an empty string is joined, and
                        // the dropped backslash still ends the loop.
                        if (nextLine == null) {
                            nextLine = "";
                        }

                        String head = line.substring(0, line.length() - 1);

                        int index;
                        // The empty loop body only advances index past leading whitespace on the
                        // continuation line.
                        for(index = 0; index < nextLine.length() && whitespaceChars.indexOf(nextLine.charAt(index)) != -1; ++index) {
                        }

                        String tail = nextLine.substring(index, nextLine.length());
                        line = new String(head + tail);
                    }

                    int length = line.length();

                    // Skips leading whitespace. A line made only of whitespace then reaches length
                    // and is skipped.
                    for(; keyStart < length && whitespaceChars.indexOf(line.charAt(keyStart)) != -1; ++keyStart) {
                    }

                    if (keyStart == length) {
                        continue;
                    }

                    int keyEnd;
                    // The key runs until the first terminator. A backslash moves the scan past the
                    // next character, so an escaped '=', ':' or space stays inside the key.
                    for(keyEnd = keyStart; keyEnd < length; ++keyEnd) {
                        char ch = line.charAt(keyEnd);
                        if (ch == '\\') {
                            ++keyEnd;
                        } else if (keyTerminators.indexOf(ch) != -1) {
                            break;
                        }
                    }

                    int valueStart;
                    // Skips whitespace between the key and a possible separator.
                    for(valueStart = keyEnd; valueStart < length && whitespaceChars.indexOf(line.charAt(valueStart)) != -1; ++valueStart) {
                    }

                    // one '=' or ':' is stepped over, then any whitespace before the value
                    boolean separatorDone = !(valueStart < length && keySeparators.indexOf(line.charAt(valueStart)) != -1);

                    // For "teh = the", keyEnd is 3 and valueStart skips to the '=' at 4.
                    // separatorDone starts false, so valueStart moves to 5 and the flag becomes
                    // true. The space at 5 clears the flag again, and valueStart moves on to 6.
                    // The key is then "teh" and the value is "the". When no separator is present,
                    // the value starts at the first non-blank character.
                    while(true) {
                        if (separatorDone) {
                            if (valueStart < length && whitespaceChars.indexOf(line.charAt(valueStart)) != -1) {
                                separatorDone = false;
                                continue;
                            }

                            // Key and value are taken from the line as written: escape backslashes
                            // are not removed, and trailing whitespace in the value is kept.
                            String key = line.substring(keyStart, keyEnd);
                            String value = "";
                            // A key that runs to the end of the line gets an empty value.
                            if (keyEnd < length) {
                                value = line.substring(valueStart, length);
                            }

                            // Merges into replacementPairs, which at this point holds the built-in
                            // pairs. The string that getPairValue returns for the searched
                            // position is compared with the key ignoring case: on a match the
                            // existing pair gets the file's value, and otherwise a new pair is
                            // inserted.
                            int position = TextListUtil.binarySearchPair(key, replacementPairs, true);
                            String found = TextListUtil.getPairValue(position, replacementPairs, true);
                            if (found.equalsIgnoreCase(key)) {
                                TextListUtil.setSortedPair(replacementPairs, key, value);
                            } else {
                                TextListUtil.insertSortedPair(replacementPairs, key, value);
                            }
                            break;
                        }

                        ++valueStart;
                        separatorDone = true;
                    }
                }
            }
        }
    }

    /**
     * Adds a user word: it goes into the current symbol list, the saved add and delete records are
     * updated, and the word is registered with WordRegistry.
     */
    public static void addWord(String word) {
        // Only the list for the current application type is changed in memory. The other list gets
        // the word only if it is built after the save.
        TextListUtil.insertSorted(getSymbolList(false), word);
        ArrayList<String> added = getAddedWordList();
        ArrayList<String> removed = getRemovedWords();
        // If the word was deleted earlier, matched ignoring case, removing that delete record is
        // enough and nothing is added. Otherwise an add record is appended with no check against
        // the added list, so adding the same word twice records it twice.
        int removedIndex = TextListUtil.indexOfIgnoreCase(word, removed);
        if (removedIndex >= 0) {
            removed.remove(removedIndex);
        } else {
            added.add(word);
        }

        // Rewrites the whole column 2 record block from the updated lists, with the same row and
        // column that loadAddedWords reads.
        saveWordLists(3, 2, added, removed);
        WordRegistry.addWord(word);
    }

    /**
     * Applies delete records and then add records to a word list, using the sorted remove and
     * insert helpers. An empty list on either side is skipped.
     */
    public static void applyWordChanges(Vector<String> target, ArrayList<String> added, ArrayList<String> removed) {
        int size = removed.size();
        int index;
        if (size > 0) {
            for(index = 0; index < size; ++index) {
                TextListUtil.removeSorted(removed.get(index), target);
            }
        }

        // Adds come after removes, so a word that is in both lists ends up present. With removed
        // holding "x." and added holding "x.", the word is removed and then inserted again.
        size = added.size();
        if (size > 0) {
            for(index = 0; index < size; ++index) {
                TextListUtil.insertSorted(target, added.get(index));
            }
        }

    }

    /**
     * The added and removed lists are created together, so one null check loads both.
     */
    public static ArrayList<String> getRemovedWords() {
        if (removedWords == null) {
            loadAddedWords();
        }

        return removedWords;
    }

    /**
     * Writes records in the layout that loadWordLists reads: a cell count at row - 1, then an A
     * and its word for each added word, then a D and its word for each removed one. With two added
     * and one removed from row 3, the count is 6 and rows 3 to 8 are written.
     */
    public static void saveWordLists(int row, int column, ArrayList<String> added, ArrayList<String> removed) {
        int addedCount = added.size();
        int removedCount = removed.size();
        // The count is two cells per record. Cells below the new block are not cleared, but
        // loadWordLists reads only as many cells as the count gives.
        DocumentRegistry.setSheetObject(4, row - 1, column, (addedCount + removedCount) * 2);

        for(int index = 0; index < addedCount; ++index) {
            DocumentRegistry.setSheetObject(4, row, column, "A");
            ++row;
            DocumentRegistry.setSheetObject(4, row, column, added.get(index));
            ++row;
        }

        for(int index = 0; index < removedCount; ++index) {
            DocumentRegistry.setSheetObject(4, row, column, "D");
            ++row;
            DocumentRegistry.setSheetObject(4, row, column, removed.get(index));
            ++row;
        }

    }

    /**
     * Applies flattened pair records, which hold a key and then its value, to a pair list: deletes
     * first, then adds. loadPairLists always appends a key and a value together, so both lists
     * have even length.
     */
    public static void applyPairChanges(Vector target, ArrayList<String> added, ArrayList<String> removed) {
        int size = removed.size();
        int index;
        if (size > 0) {
            for(index = 0; index < size; index += 2) {
                // Deletion matches on the key alone, and the stored value at index + 1 is not
                // used.
                TextListUtil.removeSortedPair(removed.get(index), target, true);
            }
        }

        size = added.size();
        if (size > 0) {
            for(index = 0; index < size; index += 2) {
                // Inserts the key and its value as one sorted pair.
                TextListUtil.insertSortedPair(target, added.get(index), added.get(index + 1));
            }
        }

    }

    /**
     * Tells whether a line ends in an unescaped backslash by counting the backslashes at its end.
     * One backslash means a continuation, two means an escaped backslash and no continuation, and
     * three means a continuation again.
     */
    private static boolean endsWithContinuation(String line) {
        int length = line.length();
        int index = length - 1;

        int backslashes;
        for(backslashes = 0; index >= 0 && line.charAt(index) == '\\'; --index) {
            ++backslashes;
        }

        if (backslashes % 2 == 1) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Returns the replacement pairs. On the first call it builds builtInPairs from the symbol
     * pairs, then the typo pairs, then applies the sheet pair records. Whenever reloadPending is
     * set, it refills replacementPairs from builtInPairs and merges the user file over it.
     */
    public static Vector getReplacementPairs() {
        if (!pairsLoaded) {
            // Setting the flag here makes the first call also load the user file below.
            reloadPending = true;

            int index;
            Vector pair;
            for(index = 0; index < symbolReplacements.length; ++index) {
                // Each pair is a two-element Vector holding the key at index 0 and the value at
                // index 1, the shape the pair helpers work on.
                pair = new Vector(2);
                pair.add(symbolReplacements[index][0]);
                pair.add(symbolReplacements[index][1]);
                builtInPairs.add(pair);
            }

            for(index = 0; index < typoReplacements.length; ++index) {
                pair = new Vector(2);
                pair.add(typoReplacements[index][0]);
                pair.add(typoReplacements[index][1]);
                builtInPairs.add(pair);
            }

            // Sheet pair records are applied once, to the built-in base, so they survive every
            // later reload.
            applyPairChanges(builtInPairs, getPairAdds(), getPairRemoves());
            pairsLoaded = true;
        }

        // Without a reload request, the list built earlier is returned unchanged.
        if (reloadPending) {
            if (replacementPairs.size() > 0) {
                replacementPairs.clear();
            }

            // addAll copies references, so replacementPairs and builtInPairs share the same pair
            // Vectors.
            replacementPairs.addAll(builtInPairs);
            String path = getUserFilePath();
            File file = null;
            if (path != null) {
                file = new File(path);
            }

            // A missing file leaves the list as the built-in pairs alone.
            if (file != null && file.exists()) {
                try {
                    BufferedReader reader = new BufferedReader(new FileReader(file));
                    loadProperties(reader);
                    reader.close();
                } catch (IOException e) {
                    ErrorLog.logException(e);
                }
            }

            // Cleared whether or not the file was read, so it is not read again until
            // reloadPending is set once more.
            reloadPending = false;
        }

        return replacementPairs;
    }

    /**
     * Builds the abbreviation list once from the defaults plus the column 3 records and returns
     * the same Vector after that.
     */
    public static Vector<String> getAbbreviations() {
        if (!abbreviationsLoaded) {
            for(int index = 0; index < abbreviationDefaults.length; ++index) {
                abbreviationList.add(abbreviationDefaults[index]);
            }

            applyWordChanges(abbreviationList, getAbbreviationAdds(), getAbbreviationRemoves());
            abbreviationsLoaded = true;
        }

        return abbreviationList;
    }

    /**
     * The replacement word list has no defaults. It holds only column 4 adds, and deletes applied
     * to the empty start find nothing to remove.
     */
    public static Vector<String> getReplacements() {
        if (!replacementsLoaded) {
            applyWordChanges(replacementList, getReplacementAdds(), getReplacementRemoves());
            replacementsLoaded = true;
        }

        return replacementList;
    }

    /**
     * Like getReplacements, but built from the column 5 records.
     */
    public static Vector<String> getExceptions() {
        if (!exceptionsLoaded) {
            applyWordChanges(exceptionList, getExceptionAdds(), getExceptionRemoves());
            exceptionsLoaded = true;
        }

        return exceptionList;
    }

    /**
     * Reads pair records from column 1 of sheet 4. Row 1 holds the cell count, and records start
     * at row 2 as groups of three cells: type, key, value. Each record is flattened into pairAdds
     * or pairRemoves as a key followed by its value.
     */
    private static void loadPairLists() {
        if (pairAdds == null) {
            pairAdds = new ArrayList();
            pairRemoves = new ArrayList();
            // A missing count cell leaves count at 0, so both lists stay empty but are no longer
            // null and are not read again.
            Object countValue = DocumentRegistry.getSheetValue(4, 1, 1);
            int count = 0;
            if (countValue != null) {
                count = (Integer)countValue;
            }

            // Reads only whole groups of three. With count 6, the groups at rows 2 to 4 and 5 to 7
            // are read, and with count 7 or 8 the extra cells are ignored.
            for(int offset = 0; offset <= count - 3; offset += 3) {
                ArrayList<String> target;
                String type = (String)DocumentRegistry.getSheetValue(4, 2 + offset, 1);
                String key = (String)DocumentRegistry.getSheetValue(4, 3 + offset, 1);
                String value = (String)DocumentRegistry.getSheetValue(4, 4 + offset, 1);
                // Types are matched ignoring case, and a type that is neither a nor d skips the
                // whole record.
                if (type.equalsIgnoreCase("a")) {
                    pairAdds.add(key);
                    target = pairAdds;
                } else {
                    if (!type.equalsIgnoreCase("d")) {
                        continue;
                    }

                    pairRemoves.add(key);
                    target = pairRemoves;
                }

                // The value goes right after its key in the chosen list, which keeps the key and
                // value order that applyPairChanges relies on.
                target.add(value);
            }
        }

    }

    /**
     * pairAdds and pairRemoves are created together, so either getter loads both.
     */
    private static ArrayList<String> getPairAdds() {
        if (pairAdds == null) {
            loadPairLists();
        }

        return pairAdds;
    }

    private static ArrayList<String> getPairRemoves() {
        if (pairRemoves == null) {
            loadPairLists();
        }

        return pairRemoves;
    }

    /**
     * Creates both word lists and fills them from the column 2 records that start at row 3.
     * saveWordLists writes back to the same place.
     */
    private static void loadAddedWords() {
        if (addedWords == null) {
            addedWords = new ArrayList();
            removedWords = new ArrayList();
            loadWordLists(3, 2, addedWords, removedWords);
        }

    }

    /**
     * The private lazy getter behind getAddedWords and addWord.
     */
    private static ArrayList<String> getAddedWordList() {
        if (addedWords == null) {
            loadAddedWords();
        }

        return addedWords;
    }

    /**
     * Loads the abbreviation records from column 3 with the same layout as the symbol words.
     */
    private static void loadAbbreviationLists() {
        if (abbreviationAdds == null) {
            abbreviationAdds = new ArrayList();
            abbreviationRemoves = new ArrayList();
            loadWordLists(3, 3, abbreviationAdds, abbreviationRemoves);
        }

    }

    private static ArrayList<String> getAbbreviationAdds() {
        if (abbreviationAdds == null) {
            loadAbbreviationLists();
        }

        return abbreviationAdds;
    }

    private static ArrayList<String> getAbbreviationRemoves() {
        if (abbreviationRemoves == null) {
            loadAbbreviationLists();
        }

        return abbreviationRemoves;
    }

    /**
     * Loads the replacement word records from column 4.
     */
    private static void loadReplacementLists() {
        if (replacementAdds == null) {
            replacementAdds = new ArrayList();
            replacementRemoves = new ArrayList();
            loadWordLists(3, 4, replacementAdds, replacementRemoves);
        }

    }

    private static ArrayList<String> getReplacementAdds() {
        if (replacementAdds == null) {
            loadReplacementLists();
        }

        return replacementAdds;
    }

    private static ArrayList<String> getReplacementRemoves() {
        if (replacementRemoves == null) {
            loadReplacementLists();
        }

        return replacementRemoves;
    }

    /**
     * Loads the exception word records from column 5.
     */
    private static void loadExceptionLists() {
        if (exceptionAdds == null) {
            exceptionAdds = new ArrayList();
            exceptionRemoves = new ArrayList();
            loadWordLists(3, 5, exceptionAdds, exceptionRemoves);
        }

    }

    private static ArrayList<String> getExceptionAdds() {
        if (exceptionAdds == null) {
            loadExceptionLists();
        }

        return exceptionAdds;
    }

    private static ArrayList<String> getExceptionRemoves() {
        if (exceptionRemoves == null) {
            loadExceptionLists();
        }

        return exceptionRemoves;
    }

    /**
     * Builds the path once: the storage path for index 4, then the AutoCorrect folder, then the
     * properties file name, joined with the platform separator.
     */
    private static String getUserFilePath() {
        if (userFilePath == null) {
            userFilePath = StoragePaths.getPath(4).concat(File.separator).concat(appFolderName).concat(File.separator).concat(propertiesFileName);
        }

        return userFilePath;
    }
}
