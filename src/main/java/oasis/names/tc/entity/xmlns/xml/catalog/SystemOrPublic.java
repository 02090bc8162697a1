/*
 * JAXB enumeration of the system and public values of the systemOrPublic XML type. value gives the
 * XML string, and fromValue maps a string back, throwing IllegalArgumentException for any other
 * string, null included.
 */
package oasis.names.tc.entity.xmlns.xml.catalog;

import javax.xml.bind.annotation.XmlEnum;
import javax.xml.bind.annotation.XmlEnumValue;
import javax.xml.bind.annotation.XmlType;

@XmlType(name = "systemOrPublic")
@XmlEnum
public enum SystemOrPublic {

    @XmlEnumValue("system")
    SYSTEM("system"),
    @XmlEnumValue("public")
    PUBLIC("public");
    private final String value;
    SystemOrPublic(String v) {
        value = v;
    }

    public String value() {
        return value;
    }

    public static SystemOrPublic fromValue(String v) {
        for (SystemOrPublic c: SystemOrPublic.values()) {
            if (c.value.equals(v)) {
                return c;
            }
        }
        throw new IllegalArgumentException(v);
    }

}
