/*
 * Declares lookups that return person records as DynamicObject values holding only the caller's
 * chosen query fields, found by a single id, an id list, or an id bounded by a DateRange.
 */
package kd.sit.iit.mservice.api;

import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.sit.sitbp.common.model.DateRange;

public interface IitPersonService {
    List<DynamicObject> findByIdList(List<Long> idList, Set<String> queryFields);

    DynamicObject findByIdAndDate(long employeeId, DateRange dateRange,Set<String> queryFields);

    DynamicObject findById(long employeeId,Set<String> queryFields);


    /**
     * Unlike findByIdAndDate, each id brings its own parameter map instead of one shared
     * DateRange, and the result is keyed by those Long ids.
     */
    Map<Long, DynamicObject> findByIdsAndDateRanges(Map<Long, Map<String, Object>> idsAndDateRanges, Set<String> queryFields);

    /**
     * 查询个人信息历史区间的接口
     *
     * @param personNumberMap k:用户 number v:用户 Id
     * @param queryFields     需要查询的字段
     * @return Map<String, Map < String, Object>>
     */
    Map<String, Map<String, Object>> queryPersonInfosHis(Map<String, Long> personNumberMap,
                                                         Set<String> queryFields);
}
