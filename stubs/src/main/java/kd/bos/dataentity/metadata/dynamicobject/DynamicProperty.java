// Stand-in for the host platform (kd.bos), written from what this project's plug-ins call.
package kd.bos.dataentity.metadata.dynamicobject;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.Date;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import standin.FormHost;

/**
 * A field read from metadata: its kind (text, date, decimal, integer, boolean, basedata,
 * mulbasedata, entry), the entity a reference points at ("@field": named by that field's value)
 * and its default ("@today", "@org" or a literal).
 */
public class DynamicProperty implements IDataEntityProperty {

    private final String name;
    private final String kind;
    private final String target;
    private final String defaultText;
    private DynamicObjectType itemType;

    public DynamicProperty(String name, String kind, String target, String defaultText) {
        this.name = name;
        this.kind = kind;
        this.target = target;
        this.defaultText = defaultText;
    }

    public String getName() {
        return name;
    }

    public String getKind() {
        return kind;
    }

    public String getDefaultText() {
        return defaultText;
    }

    /** The row type of an entry or of a multi-reference. */
    public DynamicObjectType getItemType() {
        return itemType;
    }

    public void setItemType(DynamicObjectType itemType) {
        this.itemType = itemType;
    }

    public boolean isReference() {
        return "basedata".equals(kind);
    }

    public boolean hasRows() {
        return "entry".equals(kind) || "mulbasedata".equals(kind);
    }

    /** The entity this reference points at, read from the record that holds it. */
    public String entityOf(DynamicObject holder) {
        if (!target.startsWith("@")) {
            return target;
        }
        Object entity = holder.get(target.substring(1));
        return entity == null ? null : entity.toString();
    }

    /** The value kept for a value set in code: references by id, 0 as none; text never null. */
    public Object convert(Object value) {
        if (value instanceof DynamicObject && isReference()) {
            value = ((DynamicObject) value).getPkValue();
        }
        switch (kind) {
            case "basedata":
                return value instanceof Number && ((Number) value).longValue() != 0 ? ((Number) value).longValue() : null;
            case "decimal":
                return value == null || value instanceof BigDecimal ? value : new BigDecimal(value.toString());
            case "integer":
                return value instanceof Number ? ((Number) value).longValue() : value;
            case "text":
                return value == null ? "" : value;
            default:
                return value;
        }
    }

    /** The value for text typed by a user or written in metadata: a reference by number or id. */
    public Object fromText(String text, DynamicObject holder) {
        if (text == null || text.isEmpty()) {
            return "text".equals(kind) ? "" : null;
        }
        switch (kind) {
            case "date":
                return "@today".equals(text) ? today() : FormHost.parseDate(text);
            case "decimal":
                return new BigDecimal(text);
            case "integer":
                return Long.valueOf(text);
            case "boolean":
                return Boolean.valueOf(text);
            case "basedata":
                return "@org".equals(text) ? FormHost.currentOrg() : BusinessDataServiceHelper.findId(entityOf(holder), text);
            case "mulbasedata":
                DynamicObjectCollection rows = new DynamicObjectCollection(itemType);
                for (String number : text.split(",")) {
                    rows.addNew().set("fbasedataid", BusinessDataServiceHelper.findId(target, number.trim()));
                }
                return rows;
            default:
                return text;
        }
    }

    public static Date today() {
        return Date.from(LocalDate.now().atStartOfDay(ZoneId.systemDefault()).toInstant());
    }
}
