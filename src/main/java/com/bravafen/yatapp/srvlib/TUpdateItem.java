/*
 * Holds one update record that can be written to and read from a message. Each property has a
 * private instance value and a protected static default. The getter returns the instance value and
 * falls back to the default when it is null. writeToMessage and readFromMessage each pick a field
 * order from the message's strict-order flag. In each branch the read order mirrors the write
 * order.
 */
package com.bravafen.yatapp.srvlib;

	/*
	VerNum  更新版本号
	Content 更新日志
	GetUrl1 更新包下载地址1
	GetUrl2 更新包下载地址2
	*/

public class TUpdateItem extends com.mitanex.sdk.ComplexType {

    /**
     * The static default is shared by every instance. In the code shown, only setDefaultValues
     * assigns it. getVerNum uses it whenever f_VerNum is null.
     */
    protected static java.lang.String s_VerNum;
    private java.lang.String f_VerNum;
    public void setVerNum(java.lang.String aValue) { f_VerNum = aValue; }
    public java.lang.String getVerNum()  { return f_VerNum != null ? f_VerNum : s_VerNum; }

    protected static java.lang.String s_UpdateDate;
    private java.lang.String f_UpdateDate;
    public void setUpdateDate(java.lang.String aValue) { f_UpdateDate = aValue; }
    public java.lang.String getUpdateDate()  { return f_UpdateDate != null ? f_UpdateDate : s_UpdateDate; }

    protected static java.lang.String s_Content;
    private java.lang.String f_Content;
    public void setContent(java.lang.String aValue) { f_Content = aValue; }
    public java.lang.String getContent()  { return f_Content != null ? f_Content : s_Content; }

    protected static java.lang.String s_GetUrl1;
    private java.lang.String f_GetUrl1;
    public void setGetUrl1(java.lang.String aValue) { f_GetUrl1 = aValue; }
    public java.lang.String getGetUrl1()  { return f_GetUrl1 != null ? f_GetUrl1 : s_GetUrl1; }

    protected static java.lang.String s_GetUrl2;
    private java.lang.String f_GetUrl2;
    public void setGetUrl2(java.lang.String aValue) { f_GetUrl2 = aValue; }
    public java.lang.String getGetUrl2()  { return f_GetUrl2 != null ? f_GetUrl2 : s_GetUrl2; }

    /**
     * IsRecommend is the only integer property here. If both the instance value and the default
     * are null, its getter returns null.
     */
    protected static java.lang.Integer s_IsRecommend;
    private java.lang.Integer f_IsRecommend;
    public void setIsRecommend(java.lang.Integer aValue) { f_IsRecommend = aValue; }
    public java.lang.Integer getIsRecommend()  { return f_IsRecommend != null ? f_IsRecommend : s_IsRecommend; }

    /**
     * Replaces all six defaults at once, by position. Because five parameters are Strings,
     * swapping two of them still compiles. Example: calling it with IsRecommend 0 makes every item
     * with a null f_IsRecommend report 0 until its own setter is called.
     */
    public static void setDefaultValues(
            java.lang.String p_VerNum,
            java.lang.String p_UpdateDate,
            java.lang.String p_Content,
            java.lang.String p_GetUrl1,
            java.lang.String p_GetUrl2,
            java.lang.Integer p_IsRecommend
    ) {
        s_VerNum = p_VerNum;
        s_UpdateDate = p_UpdateDate;
        s_Content = p_Content;
        s_GetUrl1 = p_GetUrl1;
        s_GetUrl2 = p_GetUrl2;
        s_IsRecommend = p_IsRecommend;
    }

    /**
     * Writes values through the getters, not the fields, so defaults are sent for any property
     * left unset on this instance.
     */
    @Override
    public void writeToMessage(String aName, com.mitanex.sdk.Message aMessage) {
        // Strict order follows declaration order: VerNum through IsRecommend.
        if (aMessage.getUseStrictFieldOrderForStructs()) {
            aMessage.writeUtf8String( "VerNum", getVerNum());
            aMessage.writeUtf8String( "UpdateDate", getUpdateDate());
            aMessage.writeUtf8String( "Content", getContent());
            aMessage.writeUtf8String( "GetUrl1", getGetUrl1());
            aMessage.writeUtf8String( "GetUrl2", getGetUrl2());
            aMessage.writeInt32( "IsRecommend", getIsRecommend());
        } else {
            // The non-strict branch writes fields in alphabetical order of their names, from
            // Content to VerNum. A new field must go into its alphabetical slot here and in
            // readFromMessage.
            aMessage.writeUtf8String( "Content", getContent());
            aMessage.writeUtf8String( "GetUrl1", getGetUrl1());
            aMessage.writeUtf8String( "GetUrl2", getGetUrl2());
            aMessage.writeInt32( "IsRecommend", getIsRecommend());
            aMessage.writeUtf8String( "UpdateDate", getUpdateDate());
            aMessage.writeUtf8String( "VerNum", getVerNum());
        }
    }

    /**
     * Every property is overwritten with what the message yields. A null read result clears the
     * instance value, so that getter falls back to the static default again.
     */
    @Override
    public void readFromMessage(String aName, com.mitanex.sdk.Message aMessage) {
        if (aMessage.getUseStrictFieldOrderForStructs()) {
            setVerNum(aMessage.readUtf8String( "VerNum"));
            setUpdateDate(aMessage.readUtf8String( "UpdateDate"));
            setContent(aMessage.readUtf8String( "Content"));
            setGetUrl1(aMessage.readUtf8String( "GetUrl1"));
            setGetUrl2(aMessage.readUtf8String( "GetUrl2"));
            setIsRecommend(aMessage.readInt32( "IsRecommend"));
        } else {
            // Reads in the same alphabetical order that the non-strict write branch uses, so both
            // ends walk the fields identically.
            setContent(aMessage.readUtf8String( "Content"));
            setGetUrl1(aMessage.readUtf8String( "GetUrl1"));
            setGetUrl2(aMessage.readUtf8String( "GetUrl2"));
            setIsRecommend(aMessage.readInt32( "IsRecommend"));
            setUpdateDate(aMessage.readUtf8String( "UpdateDate"));
            setVerNum(aMessage.readUtf8String( "VerNum"));
        }
    }
}
