/*
 * Holds one user record: identity, department, licence, group, role and contact properties, and
 * exchanges it with a message. Each of the 22 properties pairs a private instance value with a
 * protected static default. Getters prefer the instance value and fall back to the default when it
 * is null. setDefaultValues sets all defaults together, and they then apply to every instance at
 * once. writeToMessage and readFromMessage choose between two field orders from the message's
 * strict-order flag. The read order mirrors the write order in each branch, and strings use the
 * wide-string calls rather than UTF-8 ones.
 */
package com.bravafen.yatapp.srvlib;

/**
 * The subclassed ComplexType supplies the write/read pair overridden below. That pair is the only
 * serialization logic shown for this class.
 */
public class TUserItem extends com.mitanex.sdk.ComplexType {

    /**
     * The s_ fields are static, so there is one copy for the whole class. A change made through
     * setDefaultValues shows up in every existing and future instance whose own field is still
     * null.
     */
    protected static java.lang.String s_SessionId;
    /**
     * A null instance field means "not set here" rather than a real value, because the getter
     * treats null as the cue to use the default.
     */
    private java.lang.String f_SessionId;
    public void setSessionId(java.lang.String aValue) { f_SessionId = aValue; }
    /**
     * Example: if the default session id is "A" and f_SessionId is null, this returns "A". After
     * setSessionId("B") it returns "B". After setSessionId(null) it returns "A" again.
     */
    public java.lang.String getSessionId()  { return f_SessionId != null ? f_SessionId : s_SessionId; }

    /**
     * Integer properties are boxed. The getter returns null when neither the instance value nor
     * the default is set, and that null is what writeToMessage passes on.
     */
    protected static java.lang.Integer s_UserId;
    private java.lang.Integer f_UserId;
    public void setUserId(java.lang.Integer aValue) { f_UserId = aValue; }
    public java.lang.Integer getUserId()  { return f_UserId != null ? f_UserId : s_UserId; }

    protected static java.lang.String s_UserNo;
    private java.lang.String f_UserNo;
    public void setUserNo(java.lang.String aValue) { f_UserNo = aValue; }
    public java.lang.String getUserNo()  { return f_UserNo != null ? f_UserNo : s_UserNo; }

    protected static java.lang.String s_UserName;
    private java.lang.String f_UserName;
    public void setUserName(java.lang.String aValue) { f_UserName = aValue; }
    public java.lang.String getUserName()  { return f_UserName != null ? f_UserName : s_UserName; }

    protected static java.lang.String s_UserPwd;
    private java.lang.String f_UserPwd;
    public void setUserPwd(java.lang.String aValue) { f_UserPwd = aValue; }
    public java.lang.String getUserPwd()  { return f_UserPwd != null ? f_UserPwd : s_UserPwd; }

    protected static java.lang.Integer s_DeptId;
    private java.lang.Integer f_DeptId;
    public void setDeptId(java.lang.Integer aValue) { f_DeptId = aValue; }
    public java.lang.Integer getDeptId()  { return f_DeptId != null ? f_DeptId : s_DeptId; }

    /**
     * The property is spelled DetpName throughout: field, accessors, default parameter and message
     * key. Renaming only some of these would make the key on the wire disagree with the reader's
     * key.
     */
    protected static java.lang.String s_DetpName;
    private java.lang.String f_DetpName;
    public void setDetpName(java.lang.String aValue) { f_DetpName = aValue; }
    public java.lang.String getDetpName()  { return f_DetpName != null ? f_DetpName : s_DetpName; }

    protected static java.lang.Integer s_EntryType;
    private java.lang.Integer f_EntryType;
    public void setEntryType(java.lang.Integer aValue) { f_EntryType = aValue; }
    public java.lang.Integer getEntryType()  { return f_EntryType != null ? f_EntryType : s_EntryType; }

    protected static java.lang.Integer s_LicenceState;
    private java.lang.Integer f_LicenceState;
    public void setLicenceState(java.lang.Integer aValue) { f_LicenceState = aValue; }
    public java.lang.Integer getLicenceState()  { return f_LicenceState != null ? f_LicenceState : s_LicenceState; }

    protected static java.lang.String s_LicenceUnit;
    private java.lang.String f_LicenceUnit;
    public void setLicenceUnit(java.lang.String aValue) { f_LicenceUnit = aValue; }
    public java.lang.String getLicenceUnit()  { return f_LicenceUnit != null ? f_LicenceUnit : s_LicenceUnit; }

    protected static java.lang.String s_LicenceInfo;
    private java.lang.String f_LicenceInfo;
    public void setLicenceInfo(java.lang.String aValue) { f_LicenceInfo = aValue; }
    public java.lang.String getLicenceInfo()  { return f_LicenceInfo != null ? f_LicenceInfo : s_LicenceInfo; }

    protected static java.lang.String s_UsbKeyNum;
    private java.lang.String f_UsbKeyNum;
    public void setUsbKeyNum(java.lang.String aValue) { f_UsbKeyNum = aValue; }
    public java.lang.String getUsbKeyNum()  { return f_UsbKeyNum != null ? f_UsbKeyNum : s_UsbKeyNum; }

    protected static java.lang.String s_AppVerName;
    private java.lang.String f_AppVerName;
    public void setAppVerName(java.lang.String aValue) { f_AppVerName = aValue; }
    public java.lang.String getAppVerName()  { return f_AppVerName != null ? f_AppVerName : s_AppVerName; }

    protected static java.lang.String s_ReturnMsg;
    private java.lang.String f_ReturnMsg;
    public void setReturnMsg(java.lang.String aValue) { f_ReturnMsg = aValue; }
    public java.lang.String getReturnMsg()  { return f_ReturnMsg != null ? f_ReturnMsg : s_ReturnMsg; }

    /**
     * Trial uses a boxed Boolean, so it has three states: true, false, and null, meaning unset
     * with no default. Only null triggers the fallback to s_Trial.
     */
    protected static java.lang.Boolean s_Trial;
    private java.lang.Boolean f_Trial;
    public void setTrial(java.lang.Boolean aValue) { f_Trial = aValue; }
    public java.lang.Boolean getTrial()  { return f_Trial != null ? f_Trial : s_Trial; }

    protected static java.lang.Integer s_GroupId;
    private java.lang.Integer f_GroupId;
    public void setGroupId(java.lang.Integer aValue) { f_GroupId = aValue; }
    public java.lang.Integer getGroupId()  { return f_GroupId != null ? f_GroupId : s_GroupId; }

    protected static java.lang.String s_GroupName;
    private java.lang.String f_GroupName;
    public void setGroupName(java.lang.String aValue) { f_GroupName = aValue; }
    public java.lang.String getGroupName()  { return f_GroupName != null ? f_GroupName : s_GroupName; }

    protected static java.lang.Integer s_RoleType;
    private java.lang.Integer f_RoleType;
    public void setRoleType(java.lang.Integer aValue) { f_RoleType = aValue; }
    public java.lang.Integer getRoleType()  { return f_RoleType != null ? f_RoleType : s_RoleType; }

    protected static java.lang.String s_Linkman;
    private java.lang.String f_Linkman;
    public void setLinkman(java.lang.String aValue) { f_Linkman = aValue; }
    public java.lang.String getLinkman()  { return f_Linkman != null ? f_Linkman : s_Linkman; }

    protected static java.lang.String s_Telephone;
    private java.lang.String f_Telephone;
    public void setTelephone(java.lang.String aValue) { f_Telephone = aValue; }
    public java.lang.String getTelephone()  { return f_Telephone != null ? f_Telephone : s_Telephone; }

    protected static java.lang.String s_MobilePhone;
    private java.lang.String f_MobilePhone;
    public void setMobilePhone(java.lang.String aValue) { f_MobilePhone = aValue; }
    public java.lang.String getMobilePhone()  { return f_MobilePhone != null ? f_MobilePhone : s_MobilePhone; }

    protected static java.lang.Integer s_RoleId;
    private java.lang.Integer f_RoleId;
    public void setRoleId(java.lang.Integer aValue) { f_RoleId = aValue; }
    public java.lang.Integer getRoleId()  { return f_RoleId != null ? f_RoleId : s_RoleId; }

    /**
     * Takes all 22 defaults positionally, in declaration order, and assigns each to its static.
     * Many neighbouring parameters share a type (String or Integer), so a call with two arguments
     * swapped still compiles and silently mixes up defaults. Passing null for one clears that
     * default, so the getter returns null whenever the instance value is also null.
     */
    public static void setDefaultValues(
            java.lang.String p_SessionId,
            java.lang.Integer p_UserId,
            java.lang.String p_UserNo,
            java.lang.String p_UserName,
            java.lang.String p_UserPwd,
            java.lang.Integer p_DeptId,
            java.lang.String p_DetpName,
            java.lang.Integer p_EntryType,
            java.lang.Integer p_LicenceState,
            java.lang.String p_LicenceUnit,
            java.lang.String p_LicenceInfo,
            java.lang.String p_UsbKeyNum,
            java.lang.String p_AppVerName,
            java.lang.String p_ReturnMsg,
            java.lang.Boolean p_Trial,
            java.lang.Integer p_GroupId,
            java.lang.String p_GroupName,
            java.lang.Integer p_RoleType,
            java.lang.String p_Linkman,
            java.lang.String p_Telephone,
            java.lang.String p_MobilePhone,
            java.lang.Integer p_RoleId
    ) {
        // The getters read these statics on every call rather than copying them at construction.
        // The new defaults therefore apply immediately, including to objects created before this
        // call.
        s_SessionId = p_SessionId;
        s_UserId = p_UserId;
        s_UserNo = p_UserNo;
        s_UserName = p_UserName;
        s_UserPwd = p_UserPwd;
        s_DeptId = p_DeptId;
        s_DetpName = p_DetpName;
        s_EntryType = p_EntryType;
        s_LicenceState = p_LicenceState;
        s_LicenceUnit = p_LicenceUnit;
        s_LicenceInfo = p_LicenceInfo;
        s_UsbKeyNum = p_UsbKeyNum;
        s_AppVerName = p_AppVerName;
        s_ReturnMsg = p_ReturnMsg;
        s_Trial = p_Trial;
        s_GroupId = p_GroupId;
        s_GroupName = p_GroupName;
        s_RoleType = p_RoleType;
        s_Linkman = p_Linkman;
        s_Telephone = p_Telephone;
        s_MobilePhone = p_MobilePhone;
        s_RoleId = p_RoleId;
    }


    /**
     * Values come from the getters, not the fields, so a property never set on this instance is
     * written with its class default instead of being skipped. Every property is written in both
     * branches; the branches differ only in sequence.
     */
    @Override
    public void writeToMessage(String aName, com.mitanex.sdk.Message aMessage) {
        // In strict mode the sequence is declaration order, from SessionId to RoleId. The strict
        // branch of readFromMessage uses exactly the same order.
        if (aMessage.getUseStrictFieldOrderForStructs()) {
            // Strings here use the wide-string writer. The reader must use readWideString for the
            // same keys, as readFromMessage does, or the two ends would disagree on the encoding.
            aMessage.writeWideString( "SessionId", getSessionId());
            aMessage.writeInt32( "UserId", getUserId());
            aMessage.writeWideString( "UserNo", getUserNo());
            aMessage.writeWideString( "UserName", getUserName());
            aMessage.writeWideString( "UserPwd", getUserPwd());
            aMessage.writeInt32( "DeptId", getDeptId());
            aMessage.writeWideString( "DetpName", getDetpName());
            aMessage.writeInt32( "EntryType", getEntryType());
            aMessage.writeInt32( "LicenceState", getLicenceState());
            aMessage.writeWideString( "LicenceUnit", getLicenceUnit());
            aMessage.writeWideString( "LicenceInfo", getLicenceInfo());
            aMessage.writeWideString( "UsbKeyNum", getUsbKeyNum());
            aMessage.writeWideString( "AppVerName", getAppVerName());
            aMessage.writeWideString( "ReturnMsg", getReturnMsg());
            // Trial is the only boolean property and goes through writeBoolean, with readBoolean
            // on the other side.
            aMessage.writeBoolean( "Trial", getTrial());
            aMessage.writeInt32( "GroupId", getGroupId());
            aMessage.writeWideString( "GroupName", getGroupName());
            aMessage.writeInt32( "RoleType", getRoleType());
            aMessage.writeWideString( "Linkman", getLinkman());
            aMessage.writeWideString( "Telephone", getTelephone());
            aMessage.writeWideString( "MobilePhone", getMobilePhone());
            aMessage.writeInt32( "RoleId", getRoleId());
        } else {
            // Without strict order, the fields are written sorted alphabetically by key. For
            // example, AppVerName comes first and UserPwd last, and LicenceInfo, LicenceState,
            // LicenceUnit precede Linkman because "Lic" sorts before "Lin". A new property must be
            // added to all four lists: strict and sorted, write and read.
            aMessage.writeWideString( "AppVerName", getAppVerName());
            aMessage.writeInt32( "DeptId", getDeptId());
            aMessage.writeWideString( "DetpName", getDetpName());
            aMessage.writeInt32( "EntryType", getEntryType());
            aMessage.writeInt32( "GroupId", getGroupId());
            aMessage.writeWideString( "GroupName", getGroupName());
            aMessage.writeWideString( "LicenceInfo", getLicenceInfo());
            aMessage.writeInt32( "LicenceState", getLicenceState());
            aMessage.writeWideString( "LicenceUnit", getLicenceUnit());
            aMessage.writeWideString( "Linkman", getLinkman());
            aMessage.writeWideString( "MobilePhone", getMobilePhone());
            aMessage.writeWideString( "ReturnMsg", getReturnMsg());
            aMessage.writeInt32( "RoleId", getRoleId());
            aMessage.writeInt32( "RoleType", getRoleType());
            aMessage.writeWideString( "SessionId", getSessionId());
            aMessage.writeWideString( "Telephone", getTelephone());
            aMessage.writeBoolean( "Trial", getTrial());
            aMessage.writeWideString( "UsbKeyNum", getUsbKeyNum());
            aMessage.writeInt32( "UserId", getUserId());
            aMessage.writeWideString( "UserName", getUserName());
            aMessage.writeWideString( "UserNo", getUserNo());
            aMessage.writeWideString( "UserPwd", getUserPwd());
        }
    }

    /**
     * Overwrites all 22 instance values from the message. If a read returns null, that property
     * drops back to its static default on the next get, rather than keeping any earlier value.
     */
    @Override
    public void readFromMessage(String aName, com.mitanex.sdk.Message aMessage) {
        // Same sequence as the strict write branch, so each key is read in the position it was
        // written.
        if (aMessage.getUseStrictFieldOrderForStructs()) {
            setSessionId(aMessage.readWideString( "SessionId"));
            setUserId(aMessage.readInt32( "UserId"));
            setUserNo(aMessage.readWideString( "UserNo"));
            setUserName(aMessage.readWideString( "UserName"));
            setUserPwd(aMessage.readWideString( "UserPwd"));
            setDeptId(aMessage.readInt32( "DeptId"));
            setDetpName(aMessage.readWideString( "DetpName"));
            setEntryType(aMessage.readInt32( "EntryType"));
            setLicenceState(aMessage.readInt32( "LicenceState"));
            setLicenceUnit(aMessage.readWideString( "LicenceUnit"));
            setLicenceInfo(aMessage.readWideString( "LicenceInfo"));
            setUsbKeyNum(aMessage.readWideString( "UsbKeyNum"));
            setAppVerName(aMessage.readWideString( "AppVerName"));
            setReturnMsg(aMessage.readWideString( "ReturnMsg"));
            // Boolean read pairs with writeBoolean for Trial. Every other non-string property here
            // is read as a 32-bit integer.
            setTrial(aMessage.readBoolean( "Trial"));
            setGroupId(aMessage.readInt32( "GroupId"));
            setGroupName(aMessage.readWideString( "GroupName"));
            setRoleType(aMessage.readInt32( "RoleType"));
            setLinkman(aMessage.readWideString( "Linkman"));
            setTelephone(aMessage.readWideString( "Telephone"));
            setMobilePhone(aMessage.readWideString( "MobilePhone"));
            setRoleId(aMessage.readInt32( "RoleId"));
        } else {
            // Reads in the same alphabetical key order as the non-strict write branch above.
            // Changing one list without the other breaks the match between writer and reader.
            setAppVerName(aMessage.readWideString( "AppVerName"));
            setDeptId(aMessage.readInt32( "DeptId"));
            setDetpName(aMessage.readWideString( "DetpName"));
            setEntryType(aMessage.readInt32( "EntryType"));
            setGroupId(aMessage.readInt32( "GroupId"));
            setGroupName(aMessage.readWideString( "GroupName"));
            setLicenceInfo(aMessage.readWideString( "LicenceInfo"));
            setLicenceState(aMessage.readInt32( "LicenceState"));
            setLicenceUnit(aMessage.readWideString( "LicenceUnit"));
            setLinkman(aMessage.readWideString( "Linkman"));
            setMobilePhone(aMessage.readWideString( "MobilePhone"));
            setReturnMsg(aMessage.readWideString( "ReturnMsg"));
            setRoleId(aMessage.readInt32( "RoleId"));
            setRoleType(aMessage.readInt32( "RoleType"));
            setSessionId(aMessage.readWideString( "SessionId"));
            setTelephone(aMessage.readWideString( "Telephone"));
            setTrial(aMessage.readBoolean( "Trial"));
            setUsbKeyNum(aMessage.readWideString( "UsbKeyNum"));
            setUserId(aMessage.readInt32( "UserId"));
            setUserName(aMessage.readWideString( "UserName"));
            setUserNo(aMessage.readWideString( "UserNo"));
            setUserPwd(aMessage.readWideString( "UserPwd"));
        }
    }
}
