package kd.sit.sitbp.common.model;

import java.util.Date;

/**
 * 日期区间: a null end leaves it open.
 */
public record DateRange(Date startDate, Date endDate) {
}
