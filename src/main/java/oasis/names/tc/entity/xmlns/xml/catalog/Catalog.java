/*
 * JAXB binding of an XML catalog root element, whose entries are marshalled as uri children.
 */
package oasis.names.tc.entity.xmlns.xml.catalog;

import java.util.ArrayList;
import java.util.List;
import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElements;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * With field access, JAXB reads and writes the fields directly, so the class needs no setters.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
    "publicOrSystemOrUri"
})
@XmlRootElement(name = "catalog")
public class Catalog {

    // Only Uri objects are mapped here, each written as a uri element.
    @XmlElements({
        @XmlElement(name = "uri", type = Uri.class)
    })
    protected List<Object> publicOrSystemOrUri;

    /**
     * Returns the live list, so entries added to it are written with the catalog.
     */
    public List<Object> getPublicOrSystemOrUri() {
        // The list is created on first call, so a catalog that has never been read through this
        // getter keeps a null field.
        if (publicOrSystemOrUri == null) {
            publicOrSystemOrUri = new ArrayList<Object>();
        }
        return this.publicOrSystemOrUri;
    }

}
