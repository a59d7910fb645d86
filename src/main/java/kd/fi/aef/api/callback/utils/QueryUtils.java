/*
 * Reads platform records through BusinessDataServiceHelper.loadFromCache and reshapes them into
 * lookup maps: accounting periods grouped by period type, account books keyed by org and book type
 * to their period type, and number-to-id maps for book types and orgs. The ids each method returns
 * fit the inputs of the next, so org and book type numbers can be resolved to ids, those ids to
 * period type ids, and those period types to their periods. Every public method returns a fresh
 * empty map instead of querying when an input set is null or empty. No state is shared between
 * calls.
 */
package kd.fi.aef.api.callback.utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.util.CollectionUtils;
import kd.fi.aef.common.util.LogUtil;

/**
 * 查询工具类，使用 loadFromCache 模式查询
 */
public class QueryUtils {

    private static final Log log = LogFactory.getLog(QueryUtils.class);

    /**
     * 从缓存【bd_period】中获取数据，并封装到 Map 中
     */
    public static Map<Long, List<DynamicObject>> getPeriodTypeId2PeriodListMap(Set<String> periodNumberSet, Set<Long> periodTypeIdSet) {
        // An empty or null set on either side skips the cache read, so no "in" filter is ever
        // built from an empty set.
        if (CollectionUtils.isEmpty(periodNumberSet) || CollectionUtils.isEmpty(periodTypeIdSet)) {
            return new HashMap<>(0);
        }

        // 查询会计期间主表，找到会计期间对应的期间类型【periodType_id】, 期间编号
        QFilter periodNumberQFilter = new QFilter("number", "in", periodNumberSet);
        QFilter periodTypeQFilter = new QFilter("periodtype", "in", periodTypeIdSet);
        // Both filters are passed together, so only periods whose number and period type are both
        // in the given sets are loaded.
        Map<Object, DynamicObject> periodDynMap = BusinessDataServiceHelper.loadFromCache("bd_period", new QFilter[]{periodNumberQFilter, periodTypeQFilter});
        Map<Long, List<DynamicObject>> result = new HashMap<>(periodDynMap.size());
        for (Map.Entry<Object, DynamicObject> periodDynEntry : periodDynMap.entrySet()) {
            DynamicObject dyn = periodDynEntry.getValue();

            // "periodtype_id" is the id of the period's period-type reference, which becomes the
            // grouping key.
            long periodTypeId = dyn.getLong("periodtype_id");

            // Periods sharing a type land in one list, e.g. two requested period numbers under
            // type 5 give {5: [first, second]}; order within a list follows the loaded map's
            // iteration order, not period order.
            List<DynamicObject> dynamicObjectList = result.computeIfAbsent(periodTypeId, v -> new ArrayList<>());
            dynamicObjectList.add(dyn);
        }
        return result;
    }

    /**
     * 从缓存【gl_accountbook】中获取数据，并封装到 Map中
     */
    public static Map<String, Long> getOrgIdBookTypeId2PeriodTypeIdMap(Set<Long> orgIdSet, Set<Long> bookTypeIdSet) {
        if (CollectionUtils.isEmpty(orgIdSet) || CollectionUtils.isEmpty(bookTypeIdSet)) {
            return new HashMap<>(0);
        }

        // 主表 gl_accountbook 账簿获取【会计期间类型】
        QFilter orgQFilter = new QFilter("org", "in", orgIdSet);
        QFilter bookTypeIdQFilter = new QFilter("bookstype", "in", bookTypeIdSet);
        Map<Object, DynamicObject> glAccountBookDynMap = BusinessDataServiceHelper.loadFromCache("gl_accountbook", new QFilter[]{orgQFilter, bookTypeIdQFilter});
        // Sized to the number of loaded books, since each book contributes at most one entry.
        Map<String, Long> result = new HashMap<>(glAccountBookDynMap.size());
        for (Map.Entry<Object, DynamicObject> glAccountBookEntry : glAccountBookDynMap.entrySet()) {
            DynamicObject dyn = glAccountBookEntry.getValue();

            long periodTypeId = dyn.getLong("periodtype_id");
            long orgId = dyn.getLong("org_id");
            long booksTypeId = dyn.getLong("bookstype_id");
            // The key is the two ids joined by a hyphen, e.g. org 100 with book type 7 gives
            // "100-7"; readers must build the same string, and a second book with the same pair
            // overwrites the first.
            result.put(orgId + "-" + booksTypeId, periodTypeId);
        }
        return result;
    }

    /**
     * 账簿类型的编号->id
     *
     * @param bookTypeNumberSet 账簿类型的编号
     * @return map<bookTypeNumberSet, bookTypeId>
     */
    public static Map<String, Long> getGlBookTypeNumber2IdMap(Set<String> bookTypeNumberSet) {
        if (CollectionUtils.isEmpty(bookTypeNumberSet)) {
            return new HashMap<>(0);
        }
        final Map<String, Long> map = getNumber2IdMapByNumberSet("bd_accountbookstype", bookTypeNumberSet);
        // The resolved map is logged as JSON so numbers that found no record can be spotted by
        // their absence.
        LogUtil.printLog(log, "map<accountBooksTypeNumber, accountBooksTypeId>：" + SerializationUtils.toJsonString(map));
        return map;
    }


    /**
     * 组织编号->id
     *
     * @param orgNumberSet 组织编号
     * @return map<orgNumber, orgId>
     */
    public static Map<String, Long> getOrgNumber2IdMap(Set<String> orgNumberSet) {
        if (CollectionUtils.isEmpty(orgNumberSet)) {
            return new HashMap<>(0);
        }
        final Map<String, Long> map = getNumber2IdMapByNumberSet("bos_org", orgNumberSet);
        LogUtil.printLog(log, "map<orgNumber, orgId>：" + SerializationUtils.toJsonString(map));
        return map;
    }

    /**
     * 基础资料 编号->id
     *
     * @param entityName 实体
     * @param numberSet 编号
     * @return map<number, id>
     */
    private static Map<String, Long> getNumber2IdMapByNumberSet(String entityName, Set<String> numberSet) {
        List<QFilter> qFilterList = new ArrayList<>(1);
        qFilterList.add(new QFilter("number", "in", numberSet));
        // Only id and number are loaded, which is all conversionMap reads.
        final Map<Object, DynamicObject> map = BusinessDataServiceHelper.loadFromCache(entityName,
                "id,number", qFilterList.toArray(new QFilter[0]));
        // No matching record gives an empty map rather than passing an empty map on.
        if (map.isEmpty()) {
            return new HashMap<>(0);
        }
        return conversionMap(map);
    }

    private static Map<String, Long> conversionMap(final Map<Object, DynamicObject> map) {
        // Guards null as well as empty because this helper does not rely on its caller's checks.
        if (Objects.isNull(map) || map.isEmpty()) {
            return new HashMap<>(0);
        }
        final Map<String, Long> result = new HashMap<>(map.size());
        for (final Map.Entry<Object, DynamicObject> entry : map.entrySet()) {
            final DynamicObject dynamicObject = entry.getValue();
            final long id = dynamicObject.getLong("id");
            final String number = dynamicObject.getString("number");
            // Keyed by number; if two loaded rows share a number, the one iterated last wins.
            result.put(number, id);
        }
        return result;
    }
}
