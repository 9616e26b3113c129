package kd.sit.iit.mservice.api;

import java.util.Map;

/**
 * <p>个税档案修订接口</p>
 */
public interface ITaxFileReviseService {

    /**
     * 个税档案修订
     * @param params {key员工Id，value修订日期}
     */
    Map<String,Object> taxFileRevise(Map<String,Object> params);
}
