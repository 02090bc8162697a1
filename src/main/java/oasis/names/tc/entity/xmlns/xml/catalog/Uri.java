/*
 * JAXB binding of one catalog uri entry, which maps a name to a location through two attributes.
 */
package oasis.names.tc.entity.xmlns.xml.catalog;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "")
@XmlRootElement(name = "uri")
public class Uri {

    /**
     * Both attributes are marked required, but nothing here enforces that, so both setters must be
     * called before marshalling.
     */
    @XmlAttribute(name = "name", required = true)
    protected String name;
    @XmlAttribute(name = "uri", required = true)
    protected String uri;

    public void setName(String value) {
        this.name = value;
    }

    public void setUri(String value) {
        this.uri = value;
    }

}
