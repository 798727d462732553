/*
 * Finds, for a bill entity and a set of materials, which bill fields must be cleared because the
 * material's manufacturing strategy lists inventory dimensions that must not be updated. It first
 * checks that a bd_manustrconfig entry with status C and enable 1 exists for the entity. When the
 * GZ007 dimension is configured more than once, it picks one configuration entry using entryName.
 * It then maps each configured dimension number to a bill field name. Finally it loads each
 * material's strategy and stores, per material, a JSON list of the fields for its listed
 * dimensions.
 */
package kd.bd.sbd.mservice;

import com.alibaba.fastjson.JSON;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bd.sbd.mservice.api.NoUpdateInvService;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.clr.DataEntityPropertyCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.property.EntryProp;
import kd.bos.entity.property.SubEntryProp;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.MetadataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;

/**不允更新库存维度接口实现
 *
 */
public class NoUpdateInvServiceImpl implements NoUpdateInvService {
    private static final String config_entity = "bd_manustrconfig";
    /**
     * Materials are looked up in this entity by id, so the ids passed in must be ids of this
     * entity.
     */
    private static final String inv_entity = "bd_materialinventoryinfo";
    /**
     * 根据物料数据和实体，带出要清空的字段:返回key为物料id；value为字段信息json字符串；
     * value中key为'setnull'，value为要清空维度的字段名称
     *
     * @param entityType  实体标识：如采购订单：pm_purorderbill
     * @param entryName   物料所在的分录标识，用于在存在多个物料分录配置时筛选
     * @param materialIds 物料数据
     * @return example:{"1424387938740110336":"{"setnull":["repairspeciality"]}"}
     * 说明：
     *   1.该方法直接根据实体和物料信息带出要清空的字段，调用前不需要进行其它判断;
     *   2.多选维度配置的字段带有.id时，返回的字段名称为.id之前的字段名；
     *   3.如果物料无对应的库存维度信息，也返回，值为空字符串；
     */
    @Override
    public Map<Object,String> getNoUpdateFields(String entityType, String entryName, Set<Object> materialIds) {
        // Empty input, a blank entity or a missing configuration gives an empty map, not a map
        // with a blank value for each id.
        if (materialIds == null || materialIds.isEmpty() )
            return new HashMap<>();

        if (StringUtils.isEmpty(entityType))
            return new HashMap<>();

        QFilter qf = new QFilter("status", "=", "C");
        QFilter qf1 = new QFilter("enable", "=", "1");
        QFilter qf2 = new QFilter("entryentity.billentity","=",entityType);
        // qf, qf1 and qf2 are reused by both configuration queries below.
        boolean exists = QueryServiceHelper.exists(config_entity, new QFilter[]{qf,qf1,qf2});
        if (!exists)
            return new HashMap<>();

        //初始化要返回的map
        Map<Object, String> map = materialIds.stream().collect(Collectors.toMap(key -> key, value -> ""));
        //用于判断要清空的字段
        Map<String,String> fieldMap = new HashMap<>(8);

        // Only rows configured for the GZ007 dimension are read, one per configuration entry that
        // lists it.
        DynamicObjectCollection query1 = QueryServiceHelper.query(config_entity, "entryentity.id entryid,entryentity.subentryentity.field field", new QFilter[]{qf, qf1, qf2,new QFilter("entryentity.subentryentity.dimension.number","=","GZ007")});
        //说明有不同的物料分录配置,需要根据入参再次筛选
        if (query1.size() > 1) {
            MainEntityType appBillMainType = MetadataServiceHelper.getDataEntityType(entityType);
            DataEntityPropertyCollection entry = appBillMainType.getProperties();
            Long id = 0L;
            for (DynamicObject obj : query1) {
                String fieldStr = obj.getString("field");
                // Examples with entryName billentry: billentry.material picks this entry because
                // material is not a sub-entry, and billentry.subentry.material does not because
                // subentry is a SubEntryProp. head.billentry.material picks it by its second
                // segment, and a one-segment field always picks it. When several rows match, the
                // last one wins because id is overwritten.
                String[] split = fieldStr.split("[.]");
                //根据第一个字段对应的实体类型，查询单据元数据实体属性集合，根据入参筛选具体分录
                if (split.length > 1){
                    //第一段为入参分录
                    if (split[0].equals(entryName)) {
                        // entryName must name an entry property of the entity, since the property
                        // is cast to EntryProp.
                        DynamicObjectType propertyType = ((EntryProp) entry.get(entryName)).getDynamicCollectionItemPropertyType();
                        DataEntityPropertyCollection entryProp = propertyType.getProperties();
                        if (!(entryProp.get(split[1]) instanceof SubEntryProp))
                            //第二段不是子分录，即为需要找的配置
                            id = obj.getLong("entryid");
                    } else {
                        if (split[1].equals(entryName))
                            //第二段为入参分录
                            id = obj.getLong("entryid");
                    }
                } else {
                    id = obj.getLong("entryid");
                }
            }
            // If no row matched, id stays 0 and the field query covers every configured entry.
            // Otherwise the entry id is added as a condition on qf2, which that query reuses.
            if (!id.equals(0L))
                qf2.and(new QFilter("entryentity.id", "=", id));
        }
        //获取所有字段配置的维度和字段名称
        DynamicObjectCollection query = QueryServiceHelper.query(config_entity, "entryentity.id entryid,entryentity.subentryentity.dimension.number dimension,entryentity.subentryentity.field field", new QFilter[]{qf, qf1, qf2});
        // Each dimension number keeps a single field name; when a dimension appears in several
        // rows, the last row processed wins.
        for (DynamicObject obj : query) {
            //获得具体的维度
            String dimension = obj.getString("dimension");
            String field = obj.getString("field");
            //获得字段
            String[] split = field.split("[.]");
            /*
             * 如果是多选维度，字段名称会带上.id,取得split数组中id前面的元素即需要的字段;
             * 否则split数组最后一个元素即为需要的字段
             * */
            if (field.endsWith(".id")){
                // Example: billentry.mulfield.id yields mulfield, while a plain billentry.material
                // takes the last segment and yields material.
                for (int i=0; i<split.length; i++){
                    if ("id".equals(split[i]))
                        fieldMap.put(dimension, split[i - 1]);
                }
            }else {
                fieldMap.put(dimension, split[split.length - 1]);
            }
        }

        //构建条件，获取物料信息
        QFilter materialQF = new QFilter("id","in",materialIds);
        // Only materials whose strategy lists at least one non-update dimension are loaded; the
        // others keep their empty string.
        QFilter invQF =  new QFilter("manustrategy.noupdateinvdim.id", "!=", 0L);
        DynamicObject[] load = BusinessDataServiceHelper.load(inv_entity, "id,manustrategy,manustrategy.noupdateinvdim", new QFilter[]{materialQF,invQF});

        //组装返回数据：{"setnull":[字段...]}
        List<String> fieldList = new ArrayList<>(2);
        Map<String,List<String>> data = new HashMap<>(1);
        for (DynamicObject material : load) {
            Object id = material.get("id");
            //每个物料重新初始化字段集合和数据结构；
            fieldList.clear();
            data.clear();
            for (DynamicObject range : material.getDynamicObjectCollection("manustrategy.noupdateinvdim")) {
                // Dimensions with no configured field on this bill are skipped, so a material
                // whose dimensions all miss keeps its empty string.
                if (fieldMap.get(range.getString("fbasedataid.number")) == null)
                    continue;
                fieldList.add(fieldMap.get(range.getString("fbasedataid.number")));
            }
            if (!fieldList.isEmpty()) {
                data.put("setnull",fieldList);
                // The JSON text is built before the next clear, so each stored string does not
                // depend on the reused list and map.
                String jsonString = JSON.toJSONString(data);
                map.put(id,jsonString);
            }
        }

        return map;
    }
}
