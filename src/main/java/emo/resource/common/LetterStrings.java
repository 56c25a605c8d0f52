package emo.resource.common;

import com.syrotro.office.base.R;

import emo.main.MainApp;

/**
 * This interface contains string resources for letter text entries.
 */
public interface LetterStrings
{
    /**
     * Attention line
     */
    public static final String attentionText = 
        MainApp.getResourceString(R.string.a0000_AT_AttentionText);

    /**
     * Attention line \ Attention
     */
    public static final String alAttentionText = 
        MainApp.getResourceString(R.string.a0000_AT_AL_AttentionText);

    /**
     * Attention line \ Attn
     */
    public static final String alAttnText = 
        MainApp.getResourceString(R.string.a0000_AT_AL_ATTNText);

    /**
     * Closing
     */
    public static final String closingText = 
        MainApp.getResourceString(R.string.a0000_AT_ClosingText);

    /**
     * Closing \ Best Regards
     */
    public static final String bestRegardsText = 
        MainApp.getResourceString(R.string.a0000_AT_C_BestRegardsText);

    /**
     * Closing \ Wishes
     */
    public static final String wishesText = 
        MainApp.getResourceString(R.string.a0000_AT_C_WishesText);

	/**
	 * Closing \ Cordially
	 */
	public static final String cordiallyText = 
       MainApp.getResourceString(R.string.a0000_AT_C_CordiallyText);

	/**
	 * Closing \ Love
	 */
	public static final String loveText = 
		MainApp.getResourceString(R.string.a0000_AT_C_LoveText);

	/**
	 * Closing \ Regards
	 */
	public static final String regardsText = 
		MainApp.getResourceString(R.string.a0000_AT_C_RegardsText);

	/**
	 * Closing \ Respectfully Yours
	 */
	public static final String rYoursText = 
		MainApp.getResourceString(R.string.a0000_AT_C_RYoursText);

	/**
	 * Closing \ Respectfully
	 */
	public static final String respectfullyText = 
		MainApp.getResourceString(R.string.a0000_AT_C_RespectfullyText);

	/**
	 * Closing \ Sincerely Yours
	 */
	public static final String sYoursText = 
		MainApp.getResourceString(R.string.a0000_AT_C_SYoursText);

	/**
	 * Closing \ Sincerely
	 */
	public static final String sincerelyText = 
		MainApp.getResourceString(R.string.a0000_AT_C_SincerelyText);

	/**
	 * Closing \ Care
	 */
	public static final String careText = 
		MainApp.getResourceString(R.string.a0000_AT_C_CareText);

	/**
	 * Closing \ Thank
	 */
	public static final String thankText = 
		MainApp.getResourceString(R.string.a0000_AT_C_ThankText);

	/**
	 * Closing \ Thanks
	 */
    public static final String thanksText = 
    	MainApp.getResourceString(R.string.a0000_AT_C_ThanksText);

	/**
	 * Closing \ Yours
	 */
	public static final String yoursText = 
		MainApp.getResourceString(R.string.a0000_AT_C_YoursText);

	/**
     * Header and Footer
     */
    public static final String headerText = 
        MainApp.getResourceString(R.string.a0000_AT_HeaderText);
    
    /**
     * Header and Footer\ Page
     */
    public static final String pageText = 
    	MainApp.getResourceString(R.string.a0000_AT_HF_PageText);
	

	/**
     * Header and Footer\ Author
     */
    public static final String authorText = 
    	MainApp.getResourceString(R.string.a0000_AT_HF_AuthorText);

    /**
     * Header and Footer\ Confidential
     */
	public static final String confidText = 
    	MainApp.getResourceString(R.string.a0000_AT_HF_ConfidText);

    /**
     * Header and Footer\ Created By
     */
    public static final String createdByText = 
    	MainApp.getResourceString(R.string.a0000_AT_HF_CreatedByText);

    /**
     * Header and Footer\ Created On
     */
    public static final String createdOnText = 
    	MainApp.getResourceString(R.string.a0000_AT_HF_CreatedOnText);

    /**
     * Header and Footer\ Sheet Name
     */
    public static final String sheetNameText = 
    	MainApp.getResourceString(R.string.a0000_AT_HF_SheetNameText);

    /**
     * Header and Footer\ File Name
     */
    public static final String filenameText = 
    	MainApp.getResourceString(R.string.a0000_AT_HF_FilenameText);

    /**
     * Header and Footer\ Filepath and name
     */
    public static final String fAndPText = 
    	MainApp.getResourceString(R.string.a0000_AT_HF_FAndPText);

    /**
     * Header and Footer\ Last P
     */
    public static final String lastPText = 
    	MainApp.getResourceString(R.string.a0000_AT_HF_LastPText);

    /**
     * Header and Footer\ Last S
     */
    public static final String lastSText = 
    	MainApp.getResourceString(R.string.a0000_AT_HF_LastSText);

    /**
     * Header and Footer\ Page X\ Y
     */
    public static final String pageXyText = 
    	MainApp.getResourceString(R.string.a0000_AT_HF_PageXYText);

    /**
     * Mailing
     */
    public static final String mailingText = 
    	MainApp.getResourceString(R.string.a0000_AT_MailingText);

    /**
     * Mailing\ Certified
     */
    public static final String certifiedText = 
    	MainApp.getResourceString(R.string.a0000_AT_M_CertifiedText);

    /**
     * Mailing\ Confidential
     */
    public static final String confidentialText = 
    	MainApp.getResourceString(R.string.a0000_AT_M_ConfidentialText);

    /**
     * Mailing\ Personal
     */
    public static final String personalText = 
    	MainApp.getResourceString(R.string.a0000_AT_M_PersonalText);

    /**
     * Mailing\ Registered
     */
    public static final String registeredText = 
    	MainApp.getResourceString(R.string.a0000_AT_M_RegisteredText);

    /**
     * Mailing\ Special
     */
    public static final String specialText = 
    	MainApp.getResourceString(R.string.a0000_AT_M_SpecialText);

    /**
     * Mailing\ Airmail
     */
    public static final String airmailText = 
    	MainApp.getResourceString(R.string.a0000_AT_M_AirmailText);

    /** 
     * Mailing\ Facsimile
     */
    public static final String facsimileText = 
    	MainApp.getResourceString(R.string.a0000_AT_M_FacsimileText);

    /** 
     * Mailing\ Overnight
     */
    public static final String overnightText = 
    	MainApp.getResourceString(R.string.a0000_AT_M_OvernightText);

    /**
     * Normal Text
     */
    public static final String normalText = 
        MainApp.getResourceString(R.string.a0000_AT_NormalText);

    /**
     * Reference Initials
     */
    public static final String initialsText = 
        MainApp.getResourceString(R.string.a0000_AT_RInitialsText);

    /**
     * Reference Line
     */
    public static final String rLineText = 
    	MainApp.getResourceString(R.string.a0000_AT_RLineText);

    /**
     *  Reference Line\ Reply
     */
    public static final String replyText = 
    	MainApp.getResourceString(R.string.a0000_AT_RL_ReplyText);

    /**
     * Reference Line\ RE
     */
    public static final String reText = 
    	MainApp.getResourceString(R.string.a0000_AT_RL_REText);

    /**
     *  Reference Line\ Reference
     */
    public static final String referenceText = 
    	MainApp.getResourceString(R.string.a0000_AT_RL_ReferenceText);

    /**
     * Salutation
     */
    public static final String salutationText = 
    	MainApp.getResourceString(R.string.a0000_AT_SalutationText);

    /**
     * Salutation \ Mom
     */
    public static final String momText = 
    	MainApp.getResourceString(R.string.a0000_AT_S_MomText);

    /**
     * Salutation \ Sir
     */
    public static final String sirText = 
    	MainApp.getResourceString(R.string.a0000_AT_S_SirText);

    /**
     * Salutation \ Ladies
     */
    public static final String ladiesText = 
    	MainApp.getResourceString(R.string.a0000_AT_S_LadiesText);
    
    /**
     * Salutation \ To Whom It May Concern
     */
    public static final String whomText = 
    	MainApp.getResourceString(R.string.a0000_AT_S_WhomText);
    /**
     * Signature Block
     */
    public static final String signatureText = 
        MainApp.getResourceString(R.string.a0000_AT_SignatureText);
    
    /**
     * Signature Block \ Company
     */
    public static final String companyText = 
    	MainApp.getResourceString(R.string.a0000_AT_CompanyText);

    /**
     * Subject
     */
    public static final String subjectText = 
    	MainApp.getResourceString(R.string.a0000_AT_SubjectText);
    
    /**
     * Subject line text
     */
    public static final String salutationSubjectText = 
    	MainApp.getResourceString(R.string.a0000_AT_S_SubjectText);
}
