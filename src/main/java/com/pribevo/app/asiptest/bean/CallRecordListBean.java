/*
 * Carries one call record as a serializable bag of values. Every column is a private String
 * reached through a plain getter and setter, with no validation, conversion or derived state.
 * Because times, durations and flags are all text, any parsing, formatting or numeric comparison
 * is left to the code that reads them. Two extra public fields, netUser and scrollx, sit outside
 * the accessor pattern and are written to the serialized form along with the rest.
 */
package com.pribevo.app.asiptest.bean;

import java.io.Serializable;

/**
 * Serializable lets a whole record be written with Java serialization; all fields are String,
 * boolean or int, so no member blocks that.
 */
public class CallRecordListBean implements Serializable {

    /**
     * Identifiers are kept as opaque strings; nothing here checks that they are non-null, unique
     * or consistent with each other.
     */
    private String id;
    private String callid;
    private String uuid;
    private String obspeechid;
    private String orgi;
    private String domain;
    /**
     * The org-prefixed number fields and the plain caller and callee fields are stored
     * independently; setting one never updates its counterpart.
     */
    private String orgcallernumber;
    private String orgcalleenumber;
    private String callernumber;
    private String calleenumber;
    private String callidnum;
    /**
     * Time fields hold whatever text was assigned and no format is enforced, so ordering them by
     * String comparison is only correct if the writer used a sortable, fixed-width format.
     */
    private String starttime;
    private String ringtime;
    private String answertime;
    private String endtime;
    private String lineid;
    private String userid;
    private String organ;
    private String devicetype;
    private String deviceid;
    /**
     * calltype, waitcause and the hangup fields are free text here; any fixed set of allowed
     * values must be enforced by callers.
     */
    private String calltype;
    private String waitcause;
    private String hangupreason;
    private String hangupinitiator;
    private String recordurl;
    private String userlevel;
    private String usertype;
    private String evaluation;
    private String mediatype;
    private String firstqname;
    private String ccqueuename;
    /**
     * The four businessinfo slots and the four obbusinessinfo slots are eight separate fields,
     * each with its own accessor pair; there is no indexed access.
     */
    private String businessinfo1;
    private String businessinfo2;
    private String businessinfo3;
    private String businessinfo4;
    private String obbusinessinfo1;
    private String obbusinessinfo2;
    private String obbusinessinfo3;
    private String obbusinessinfo4;
    private String createtime;
    /**
     * duration and billsec are text, so summing or comparing them needs parsing first, and that
     * parsing must handle a null or non-numeric value.
     */
    private String duration;
    private String billsec;
    /**
     * Held as one String, not a collection; splitting or decoding it is left to callers.
     */
    private String summaryList;


    /**
     * datestr and hourstr are separate from starttime and createtime; nothing keeps them in step
     * when those change.
     */
    private String datestr;
    private String hourstr;

    /**
     * Contact fields change only through their setters; no reference to a contact object is held.
     */
    private String contactname;
    private String contactid;

    private String ccagentworknum;
    private String recordtime;
    private String recordduration;
    private String aiccident;
    private String summaryid;
    private String qualityid;
    /**
     * The constant-prefixed fields have matching getConstant and setConstant accessors and are
     * otherwise ordinary strings.
     */
    private String constantEmail;
    private String constantAddress;
    private String constantName;
    /**
     * misscall is a String, not a boolean, so callers must test its text rather than a flag.
     */
    private String misscall;
    private String ccagentname;
    private String nonnative;
    private String province;
    private String city;
    private String isp;
    /**
     * answerstatus and answerstate are two distinct fields with their own accessors; writing one
     * leaves the other unchanged.
     */
    private String answerstatus;
    private String answerstate;
    private String hangupflag;
    private String username;

    /**
     * info1 to info4 are four more independent slots, separate from the businessinfo fields.
     */
    private String info1;
    private String info2;
    private String info3;
    private String info4;

    /**
     * These id fields each stay null until their setter is called.
     */
    private String filterid;
    private String actid;
    private String taskid;
    private String dataid;
    private String nameid;
    private String metaid;
    private String recordname;
    private String fsid;
    private String sessionid;

    private String robotid;
    private String batid;

    /**
     * predeviceid and predevicetype are separate from deviceid and devicetype; the setters never
     * copy between them.
     */
    private String predeviceid;
    private String predevicetype;

    /**
     * Public with no accessor; it defaults to false and, not being transient, is included when the
     * object is serialized.
     */
    public boolean netUser;

    /**
     * Public with no accessor; an int starting at 0 and serialized along with the record data.
     */
    public int scrollx;


    /**
     * Every accessor below reads or writes one field directly: getters return null for a value
     * never set, and setters store the given reference without trimming or checks.
     */
    public String getContactname() {
        return contactname;
    }

    public void setContactname(String contactname) {
        this.contactname = contactname;
    }

    public String getContactid() {
        return contactid;
    }

    public void setContactid(String contactid) {
        this.contactid = contactid;
    }

    public String getConstantEmail() {
        return constantEmail;
    }

    public void setConstantEmail(String constantEmail) {
        this.constantEmail = constantEmail;
    }

    public String getConstantAddress() {
        return constantAddress;
    }

    public void setConstantAddress(String constantAddress) {
        this.constantAddress = constantAddress;
    }

    public String getConstantName() {
        return constantName;
    }

    public void setConstantName(String constantName) {
        this.constantName = constantName;
    }

    /**
     * Returns answerstate only; answerstatus has its own getter further down.
     */
    public String getAnswerstate() {
        return answerstate;
    }

    public void setAnswerstate(String answerstate) {
        this.answerstate = answerstate;
    }

    public String getHangupflag() {
        return hangupflag;
    }

    public void setHangupflag(String hangupflag) {
        this.hangupflag = hangupflag;
    }

    public String getCcagentworknum() {
        return ccagentworknum;
    }

    public void setCcagentworknum(String ccagentworknum) {
        this.ccagentworknum = ccagentworknum;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getRecordtime() {
        return recordtime;
    }

    public void setRecordtime(String recordtime) {
        this.recordtime = recordtime;
    }

    public String getRecordduration() {
        return recordduration;
    }

    public void setRecordduration(String recordduration) {
        this.recordduration = recordduration;
    }

    public String getAiccident() {
        return aiccident;
    }

    public void setAiccident(String aiccident) {
        this.aiccident = aiccident;
    }

    public String getSummaryid() {
        return summaryid;
    }

    public void setSummaryid(String summaryid) {
        this.summaryid = summaryid;
    }

    public String getQualityid() {
        return qualityid;
    }

    public void setQualityid(String qualityid) {
        this.qualityid = qualityid;
    }

    /**
     * Returns the stored text unchanged; no conversion to a boolean happens here.
     */
    public String getMisscall() {
        return misscall;
    }

    public void setMisscall(String misscall) {
        this.misscall = misscall;
    }

    public String getCcagentname() {
        return ccagentname;
    }

    public void setCcagentname(String ccagentname) {
        this.ccagentname = ccagentname;
    }

    public String getNonnative() {
        return nonnative;
    }

    public void setNonnative(String nonnative) {
        this.nonnative = nonnative;
    }

    public String getProvince() {
        return province;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getIsp() {
        return isp;
    }

    public void setIsp(String isp) {
        this.isp = isp;
    }

    /**
     * Reads answerstatus, not answerstate.
     */
    public String getAnswerstatus() {
        return answerstatus;
    }

    public void setAnswerstatus(String answerstatus) {
        this.answerstatus = answerstatus;
    }

    public String getInfo1() {
        return info1;
    }

    public void setInfo1(String info1) {
        this.info1 = info1;
    }

    public String getInfo2() {
        return info2;
    }

    public void setInfo2(String info2) {
        this.info2 = info2;
    }

    public String getInfo3() {
        return info3;
    }

    public void setInfo3(String info3) {
        this.info3 = info3;
    }

    public String getInfo4() {
        return info4;
    }

    public void setInfo4(String info4) {
        this.info4 = info4;
    }

    public String getObspeechid() {
        return obspeechid;
    }

    public void setObspeechid(String obspeechid) {
        this.obspeechid = obspeechid;
    }

    public String getFilterid() {
        return filterid;
    }

    public void setFilterid(String filterid) {
        this.filterid = filterid;
    }

    public String getActid() {
        return actid;
    }

    public void setActid(String actid) {
        this.actid = actid;
    }

    public String getTaskid() {
        return taskid;
    }

    public void setTaskid(String taskid) {
        this.taskid = taskid;
    }

    public String getDataid() {
        return dataid;
    }

    public void setDataid(String dataid) {
        this.dataid = dataid;
    }

    public String getNameid() {
        return nameid;
    }

    public void setNameid(String nameid) {
        this.nameid = nameid;
    }

    public String getMetaid() {
        return metaid;
    }

    public void setMetaid(String metaid) {
        this.metaid = metaid;
    }

    public String getRecordname() {
        return recordname;
    }

    public void setRecordname(String recordname) {
        this.recordname = recordname;
    }

    public String getFsid() {
        return fsid;
    }

    public void setFsid(String fsid) {
        this.fsid = fsid;
    }

    public String getSessionid() {
        return sessionid;
    }

    public void setSessionid(String sessionid) {
        this.sessionid = sessionid;
    }

    public String getRobotid() {
        return robotid;
    }

    public void setRobotid(String robotid) {
        this.robotid = robotid;
    }

    public String getBatid() {
        return batid;
    }

    public void setBatid(String batid) {
        this.batid = batid;
    }

    public String getPredeviceid() {
        return predeviceid;
    }

    public void setPredeviceid(String predeviceid) {
        this.predeviceid = predeviceid;
    }

    public String getPredevicetype() {
        return predevicetype;
    }

    public void setPredevicetype(String predevicetype) {
        this.predevicetype = predevicetype;
    }

    /**
     * From here the accessors cover the fields declared first; their order does not follow field
     * order, but each pair still maps to exactly one field.
     */
    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getCallid() {
        return callid;
    }

    public void setCallid(String callid) {
        this.callid = callid;
    }

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public String getOrgi() {
        return orgi;
    }

    public void setOrgi(String orgi) {
        this.orgi = orgi;
    }

    public String getDomain() {
        return domain;
    }

    public void setDomain(String domain) {
        this.domain = domain;
    }

    public String getOrgcallernumber() {
        return orgcallernumber;
    }

    public void setOrgcallernumber(String orgcallernumber) {
        this.orgcallernumber = orgcallernumber;
    }

    public String getOrgcalleenumber() {
        return orgcalleenumber;
    }

    public void setOrgcalleenumber(String orgcalleenumber) {
        this.orgcalleenumber = orgcalleenumber;
    }

    public String getCallernumber() {
        return callernumber;
    }

    public void setCallernumber(String callernumber) {
        this.callernumber = callernumber;
    }

    public String getCalleenumber() {
        return calleenumber;
    }

    public void setCalleenumber(String calleenumber) {
        this.calleenumber = calleenumber;
    }

    public String getCallidnum() {
        return callidnum;
    }

    public void setCallidnum(String callidnum) {
        this.callidnum = callidnum;
    }

    /**
     * Returns starttime as stored, with no parsing, so a null or an unexpected format reaches the
     * caller as is.
     */
    public String getStarttime() {
        return starttime;
    }

    public void setStarttime(String starttime) {
        this.starttime = starttime;
    }

    public String getRingtime() {
        return ringtime;
    }

    public void setRingtime(String ringtime) {
        this.ringtime = ringtime;
    }

    public String getAnswertime() {
        return answertime;
    }

    public void setAnswertime(String answertime) {
        this.answertime = answertime;
    }

    public String getEndtime() {
        return endtime;
    }

    public void setEndtime(String endtime) {
        this.endtime = endtime;
    }

    public String getLineid() {
        return lineid;
    }

    public void setLineid(String lineid) {
        this.lineid = lineid;
    }

    public String getUserid() {
        return userid;
    }

    public void setUserid(String userid) {
        this.userid = userid;
    }

    public String getOrgan() {
        return organ;
    }

    public void setOrgan(String organ) {
        this.organ = organ;
    }

    public String getDevicetype() {
        return devicetype;
    }

    public void setDevicetype(String devicetype) {
        this.devicetype = devicetype;
    }

    public String getDeviceid() {
        return deviceid;
    }

    public void setDeviceid(String deviceid) {
        this.deviceid = deviceid;
    }

    public String getCalltype() {
        return calltype;
    }

    public void setCalltype(String calltype) {
        this.calltype = calltype;
    }

    public String getWaitcause() {
        return waitcause;
    }

    public void setWaitcause(String waitcause) {
        this.waitcause = waitcause;
    }

    public String getHangupreason() {
        return hangupreason;
    }

    public void setHangupreason(String hangupreason) {
        this.hangupreason = hangupreason;
    }

    public String getHangupinitiator() {
        return hangupinitiator;
    }

    public void setHangupinitiator(String hangupinitiator) {
        this.hangupinitiator = hangupinitiator;
    }

    /**
     * Returns recordurl as stored; it is not checked to be a well-formed URL.
     */
    public String getRecordurl() {
        return recordurl;
    }

    public void setRecordurl(String recordurl) {
        this.recordurl = recordurl;
    }

    public String getUserlevel() {
        return userlevel;
    }

    public void setUserlevel(String userlevel) {
        this.userlevel = userlevel;
    }

    public String getUsertype() {
        return usertype;
    }

    public void setUsertype(String usertype) {
        this.usertype = usertype;
    }

    public String getEvaluation() {
        return evaluation;
    }

    public void setEvaluation(String evaluation) {
        this.evaluation = evaluation;
    }

    public String getMediatype() {
        return mediatype;
    }

    public void setMediatype(String mediatype) {
        this.mediatype = mediatype;
    }

    public String getFirstqname() {
        return firstqname;
    }

    public void setFirstqname(String firstqname) {
        this.firstqname = firstqname;
    }

    public String getCcqueuename() {
        return ccqueuename;
    }

    public void setCcqueuename(String ccqueuename) {
        this.ccqueuename = ccqueuename;
    }

    public String getBusinessinfo1() {
        return businessinfo1;
    }

    public void setBusinessinfo1(String businessinfo1) {
        this.businessinfo1 = businessinfo1;
    }

    public String getBusinessinfo2() {
        return businessinfo2;
    }

    public void setBusinessinfo2(String businessinfo2) {
        this.businessinfo2 = businessinfo2;
    }

    public String getBusinessinfo3() {
        return businessinfo3;
    }

    public void setBusinessinfo3(String businessinfo3) {
        this.businessinfo3 = businessinfo3;
    }

    public String getBusinessinfo4() {
        return businessinfo4;
    }

    public void setBusinessinfo4(String businessinfo4) {
        this.businessinfo4 = businessinfo4;
    }

    public String getObbusinessinfo1() {
        return obbusinessinfo1;
    }

    public void setObbusinessinfo1(String obbusinessinfo1) {
        this.obbusinessinfo1 = obbusinessinfo1;
    }

    public String getObbusinessinfo2() {
        return obbusinessinfo2;
    }

    public void setObbusinessinfo2(String obbusinessinfo2) {
        this.obbusinessinfo2 = obbusinessinfo2;
    }

    public String getObbusinessinfo3() {
        return obbusinessinfo3;
    }

    public void setObbusinessinfo3(String obbusinessinfo3) {
        this.obbusinessinfo3 = obbusinessinfo3;
    }

    public String getObbusinessinfo4() {
        return obbusinessinfo4;
    }

    public void setObbusinessinfo4(String obbusinessinfo4) {
        this.obbusinessinfo4 = obbusinessinfo4;
    }

    public String getCreatetime() {
        return createtime;
    }

    public void setCreatetime(String createtime) {
        this.createtime = createtime;
    }

    /**
     * Returns duration as text: a stored "65" comes back as the String "65", and the caller must
     * parse it before doing arithmetic.
     */
    public String getDuration() {
        return duration;
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }

    /**
     * billsec is returned the same way, as unparsed text.
     */
    public String getBillsec() {
        return billsec;
    }

    public void setBillsec(String billsec) {
        this.billsec = billsec;
    }

    /**
     * datestr is only what was last set; it is not derived from any time field.
     */
    public String getDatestr() {
        return datestr;
    }

    public void setDatestr(String datestr) {
        this.datestr = datestr;
    }

    public String getHourstr() {
        return hourstr;
    }

    public void setHourstr(String hourstr) {
        this.hourstr = hourstr;
    }

    /**
     * Returns the single summary string; an empty summary is whatever text the writer chose, or
     * null.
     */
    public String getSummaryList() {
        return summaryList;
    }

    public void setSummaryList(String summaryList) {
        this.summaryList = summaryList;
    }
}
