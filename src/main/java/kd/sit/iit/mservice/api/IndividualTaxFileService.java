package kd.sit.iit.mservice.api;

import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * @desc: 报税档案服务对外接口
 */
public interface IndividualTaxFileService {
    /**
     * 报税档案批量保存/提交接口
     *
     * @param addDataList 数据包含了基本信息、附加信息、专项附加、其他配偶数据
     *                    {
     *                    "taxFileId":"档案ID",
     *                    "versionId":"版本ID",
     *                    "personId":"人员ID",
     *                    "taxFileBasicInfoFields":{"":"", "":""},
     *                    //附加信息信息包含了附表信息，基本扣除信息
     *                    "additionalInfoFields":{"":"", "":""},//	原始外籍个人收入及扣除记录
     *                    "specialAdditionalDeductionBillFields"://子AT 专项附加扣除账单明细
     *                    {
     *                    "id":"AT ID",
     *                    "":"",//数据子AT 子AT
     *                    "specialAdditionalDeductionChrildBillFields":{"":"","":""}
     *                    },
     *                    "otherSpouseFields":{"":"","":""}//配偶信息
     *                    }
     * @param taxFileStatus 是否提交
     * @param taxFileAction 业务动作
     */
    Map<String, Object> saveTaxFiles(List<Map<String, Object>> addDataList, String taxFileAction, String taxFileStatus);

    /**
     * 报税档案数据同步　接口
     *
     * @param addDataList   数据包含了基本信息、附加信息、专项附加、其他配偶数据
     *                      {
     *                      //　报税档案
     *                      "taxFileId":"",
     *                      //　版本号
     *                      versionId":"",
     *                      "taxFileBasicInfoFields": {"": "", "": ""},
     *                      //附加信息信息包含了附表信息，基本扣除信息
     *                      "additionalInfoFields": {"": "", "": ""},//	原始外籍个人收入及扣除记录
     *                      //子AT
     *                      "specialAdditionalDeductionBillFields": [
     *                      {
     *                      //AT
     *                      "id":"AT ID",
     *                      //子AT
     *                      "specialAdditionalDeductionChrildBillFields": {"": "", "": ""}
     *                      },
     *                      {
     *                      //AT
     *                      "id":"AT ID",
     *                      //子AT
     *                      "specialAdditionalDeductionChrildBillFields": {"": "", "": ""}
     *                      }
     *                      ],
     *                      //配偶信息
     *                      "otherSpouseFields": {"": "", "": ""}
     *                      }
     * @param taxFileStatus 是否提交
     * @param taxFileAction 业务动作
     */
    default Map<String, Object> synTaxFileData(List<Map<String, Object>> addDataList, String taxFileAction, String taxFileStatus) {
        // Fills taxDateFlag with "0", which the four-argument overload documents as the
        // tax-calculation entry. This shorthand never sends "1", the government-return entry, so
        // that path has to call the four-argument overload directly.
        return synTaxFileData(addDataList, taxFileAction, taxFileStatus, "0");
    }

    /**
     * 报税档案数据同步　接口
     *
     * @param addDataList   数据包含了基本信息、附加信息、专项附加、其他配偶数据
     *                      {
     *                      //　报税档案
     *                      "taxFileId":"",
     *                      //　版本号
     *                      versionId":"",
     *                      "taxFileBasicInfoFields": {"": "", "": ""},
     *                      //附加信息信息包含了附表信息，基本扣除信息
     *                      "additionalInfoFields": {"": "", "": ""},//	原始外籍个人收入及扣除记录
     *                      //子AT
     *                      "specialAdditionalDeductionBillFields": [
     *                      {
     *                      //AT
     *                      "id":"AT ID",
     *                      //子AT
     *                      "specialAdditionalDeductionChrildBillFields": {"": "", "": ""}
     *                      },
     *                      {
     *                      //AT
     *                      "id":"AT ID",
     *                      //子AT
     *                      "specialAdditionalDeductionChrildBillFields": {"": "", "": ""}
     *                      }
     *                      ],
     *                      //配偶信息
     *                      "otherSpouseFields": {"": "", "": ""}
     *                      }
     * @param taxFileStatus 是否提交
     * @param taxFileAction 业务动作
     * @param taxDateFlag   从哪里进入的:0计税,1政府回传
     */
    Map<String, Object> synTaxFileData(List<Map<String, Object>> addDataList, String taxFileAction, String taxFileStatus, String taxDateFlag);

    /**
     * 报税档案查询
     *
     * @param personId   人员ID
     * @param fieldList  字段名称
     * @param showSingle 是否展示单身贵族，不传默认不展示
     * @param isNotTax   是否不只只查询五险一金，默认false
     * @return 格式：
     * {
     * "taxFile": [
     * {
     * //个税档案ID
     * "id": "1673501789148562432",
     * ……//档案其他信息
     * }
     * ],
     * "taxFileBasic": [
     * {
     * //基本信息ID
     * "id": "1641151214640645120",
     * ……//基本信息其他信息
     * }
     * ],
     * "additionalInfo": [
     * {
     * //附加记录信息ID
     * "id": "1641151214640621120",
     * ……//附加记录信息其他信息
     * }
     * ],
     * "propFilesShellFileId": null,
     * "specialAdditionalDeduction": [
     * {
     * //专项附加ID
     * "id": "1659412931653569536",
     * ……证件信息其他信息
     * }
     * ],
     * "specialAdditionalDeductionBill": [
     * {
     * //专项附加下的子AT
     * "id": "1658168193977265152",
     * ……其他信息
     * }
     * ],
     * "otherSpouse": [
     * {
     * //其他配偶信息ID
     * "id": "1658267861960980480",
     * ……其他信息
     * }
     * ]
     * }
     */
    Map<String, Object> findTaxFiles(long personId, List<Long> tfids, Set<String> fieldList, boolean showSingle, boolean isNotTax);

    /**
     * 税务属性查询
     *
     * @param params key档案id
     *               value 月份排斥的区间
     *               {"tax_file_id":"","month_span":List.of(DateUtils.date2Str(startDate),DateUtils.date2Str(endDate))}
     */
    Map<String, Object> findPropOfTaxFile(Map<String, Object> params);

    /**
     * 算薪模型匹配档案接口
     *
     * @param params {"personIds":personIds1,"months":startDate}
     */
    Map<String, Object> matchCalTaxFiles(Map<String, Object> params);

    /**
     * 报税档案查询
     *
     * @param personId 人员id
     * @param empId    雇佣关系id
     */
    Map<String, Object> findTaxFilesOfPerson(long personId, long empId, Set<String> fieldList, boolean showSingle, Set<Long> orgs);

    /**
     * 算薪数据获取报税档案单身贵族接口
     *
     * @param tfMap  档案id
     * @param dayOfs 天数
     * @return Map<String, Object>
     */
    Map<String, Map<Long, Map<String, Object>>> findPropOfTaxFile(long empId, Map<String, Set<Long>> tfMap, Map<String, Set<String>> dayOfs);

    /**
     * 校验薪酬档案关联关系
     *
     * @param params {"salaryFileId":"薪酬档案ID","salaryFileVerId":"薪酬档案版本ID","salaryFileNumber":"","taxFileId":"报税档案ID","taxFileNumber":""}
     */
    Map<String, Object> validateSalaryTaxFileRel(long personId, Map<String, Object> params);

    /**
     * 获取报税档案预览
     *
     * @param taxFileId 来源ID
     * @param actionId 档案动作id
     * @param linkType 跳转类型 1.动作起草 2.动作发起人 3.流程审批人 4.流程办理人 5.配置审批人 6.任务处理人 7.单据处理人
     * @param permItem 权限项
     * @param pageId   页面标识
     * @return 格式：
     * {
     * "previewPage": "ePortalTwo",
     * "showType": "page",
     * "parentPageId": "page1582533305289132034",
     * "entityPKValue": "000000000000000000000000",
     * "customParam": {
     * "taxFilePkId": "1673535301752952832",
     * "taxFileId": "1621942511095936000",
     * "actionId": "1760202821493210112"
     * },
     * "openStyle": {
     * "showType": "Page"
     * }
     * }
     */
    Map<String, Object> taxFilePreviewFormParameter(long taxFileId, long actionId, int linkType, long permItem, String pageId);

    /**
     * 获取报税档案预览
     *
     * @param vid      来源ID
     * @param actionId 档案动作id
     * @param linkType 跳转类型 1.动作起草 2.动作发起人 3.流程审批人 4.流程办理人 5.配置审批人 6.任务处理人 7.单据处理人
     * @param permItem 权限项
     * @param pageId   页面标识
     * @return 格式：
     * {
     * "previewPage": "ePortalTwo",
     * "showType": "page",
     * "parentPageId": "page1582533305289132034",
     * "entityPKValue": "000000000000000000000000",
     * "customParam": {
     * "taxFilePkId": "1673535301752952832",
     * "taxFileId": "1621942511095936000",
     * "actionId": "1760202821493210112"
     * },
     * "openStyle": {
     * "showType": "Page"
     * }
     * }
     */
    Map<String, Object> taxFilePreviewFormParameterByVid(long vid, long actionId, int linkType, long permItem, String pageId);

    /**
     * 报税档案查询
     *
     * @param personId        人员id
     * @param fieldList       查询字段
     * @param queryHistory    时候查询报税档案历史版本，false否，查询最新版本
     * @return 格式：
     * {
     * "taxFile": [
     * {
     * //报税档案id
     * "id": "1666216101357188000",
     * //报税档案版本id
     * "versionId": "1666216101357188000"
     * }
     * ],
     * "taxFileBasic": [
     * {
     * //基础信息id
     * "id": "1666216101357188000",
     * //基础信息版本id
     * "versionId": "1666216101357188000"
     * }
     * ]
     * ……
     * }
     */
    Map<String, Object> findTaxFile(long personId, long taxFileId, Set<String> fieldList, boolean queryHistory);
}
