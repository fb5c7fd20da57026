/*
 * Carries one record as a flat set of String properties, each with a plain getter and setter and
 * no other logic. Nothing is parsed, checked or derived: times, durations, numbers and flags are
 * stored exactly as the caller sets them, and every property starts as null. There is no explicit
 * constructor, so an instance is built with the implicit no-arg constructor and filled one
 * property at a time, then read back through the matching getters. Unlike the other response types
 * in this package, it does not extend BaseResp.
 */
package com.pribevo.app.asiptest.bean.resp;

/**
 * No equals, hashCode or toString is overridden, so two instances holding identical values still
 * compare unequal and print in the default Object form; add these before using instances as map
 * keys, in sets, or in logs by content.
 */
public class CallRecordContactPhoneResp {
    /**
     * answerstatus is free text, and the class has no list of allowed values, so any check against
     * particular statuses has to happen in the code that reads this object.
     */
    private String answerstatus;
    /**
     * userid, organ, devicetype and deviceid are independent Strings; nothing links deviceid to
     * devicetype, so changing one leaves the other as it was and possibly out of step.
     */
    private String userid;
    private String organ;
    private String devicetype;
    private String deviceid;
    /**
     * datestr and hourstr are never derived from starttime here; a caller that changes starttime
     * must also set these two, or the record holds disagreeing views of the same moment.
     */
    private String datestr;
    private String calltype;
    private String hourstr;
    /**
     * duration is text, so adding or comparing durations needs parsing first, and a null or
     * non-numeric value makes that parsing fail in the caller rather than here.
     */
    private String duration;
    /**
     * callid and callidnum are stored side by side with no rule tying them together; either may be
     * null while the other is set.
     */
    private String callid;
    private String callidnum;
    /**
     * Numbers are kept as given, with no trimming or normalising of prefixes, so comparing two
     * records by number is an exact string match only.
     */
    private String callernumber;
    private String calleenumber;
    /**
     * starttime, ringtime, answertime and endtime have no enforced order or presence; a record
     * with endtime before starttime, or with a null answertime, is accepted as is.
     */
    private String starttime;
    private String ringtime;
    private String id;
    private String endtime;
    private String userlevel;
    private String usertype;
    /**
     * evaluation, hangupreason and hangupinitiator are set independently, so either hangup field
     * may be present without the other.
     */
    private String evaluation;
    private String hangupreason;
    private String hangupinitiator;
    private String qualityid;
    private String summaryid;
    private String dataid;
    private String lineid;
    /**
     * info1 to info4 are four parallel slots with identical handling; what each one holds is
     * decided by whoever fills it.
     */
    private String info1;
    private String info2;
    private String info3;
    private String info4;
    private String metaid;
    private String actid;
    /**
     * recordname and recordurl are separate values; nothing here builds one from the other, so
     * both must be set when either changes.
     */
    private String recordname;
    private String recordurl;
    private String fsid;
    private String batid;
    private String robotid;
    private String sessionid;
    private String uuid;
    private String orgi;
    private String domain;
    private String filterid;
    private String nameid;
    private String taskid;
    private String obspeechid;
    private String firstqname;
    private String ccqueuename;
    private String answertime;
    /**
     * The four businessinfo and four obbusinessinfo fields are parallel slots with no shared
     * logic; adding a fifth to either group means adding a field and its own getter and setter.
     */
    private String businessinfo1;     //业务信息1
    private String businessinfo2;     //业务信息2
    private String businessinfo3;     //业务信息3
    private String businessinfo4;     //业务信息4
    private String waitcause;         //等待原因
    private String mediatype;         //媒体类型
    /**
     * Like duration, billsec is text, and no rule keeps it at or below duration.
     */
    private String billsec;           //计费时长
    private String obbusinessinfo1;   //带出业务信息1
    private String obbusinessinfo2;  //带出业务信息2
    private String obbusinessinfo3;  //带出业务信息3
    private String obbusinessinfo4;  //带出业务信息4
    /**
     * createtime is stored apart from starttime and is not filled in automatically when an
     * instance is made.
     */
    private String createtime;       //创建时间
    /**
     * orgcallernumber and orgcalleenumber are not copied from callernumber and calleenumber, so
     * setting one of those leaves these unchanged.
     */
    private String orgcallernumber;  //源主叫号码
    private String orgcalleenumber;  //源被叫号码
    private String predeviceid;      //来电的坐席号
    private String predevicetype;    //来电的坐席类型

    /**
     * misscall is a String, not a boolean, so an unset value is null rather than false, and each
     * reader must decide how to treat null.
     */
    private String misscall;            //未接

    private String ccagentname;         //被叫方接听坐席姓名

    private String province; //省
    private String city; //城市
    private String isp; //运营商
    /**
     * nonnative is likewise a String flag with no default, so null, blank and any other text all
     * pass through unchanged.
     */
    private String nonnative; //归属地非本地的标识


    /**
     * Getters return the field reference and setters store the argument directly, with no null or
     * blank check; passing null clears a property.
     */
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
     * setId, setUuid and setCallid are unrelated setters; the class neither generates these values
     * nor checks that they are unique across records.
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

    /**
     * Accessor pairs are not in field-declaration order; under JavaBeans naming each property
     * takes the lower-case field name, for example getCallernumber and setCallernumber give
     * property callernumber, so renaming a method renames that property for any name-based
     * mapping.
     */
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
     * Returns the stored text without conversion; a caller that needs a number of seconds must
     * parse it and handle null itself.
     */
    public String getDuration() {
        return duration;
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }

    public String getBillsec() {
        return billsec;
    }

    public void setBillsec(String billsec) {
        this.billsec = billsec;
    }

    public String getDatestr() {
        return datestr;
    }

    public void setDatestr(String datestr) {
        this.datestr = datestr;
    }

    public String getHourstr() {
        return hourstr;
    }

    /**
     * setHourstr closes the list of accessors; a new field needs its own getter and setter added
     * by hand, since nothing in the class generates them.
     */
    public void setHourstr(String hourstr) {
        this.hourstr = hourstr;
    }
}
