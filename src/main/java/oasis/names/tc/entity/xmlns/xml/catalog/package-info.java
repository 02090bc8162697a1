/**
 * Binds this package's JAXB types to the XML catalog namespace, with elements namespace-qualified.
 */
@XmlSchema(namespace = "urn:oasis:names:tc:entity:xmlns:xml:catalog", elementFormDefault = XmlNsForm.QUALIFIED)
package oasis.names.tc.entity.xmlns.xml.catalog;

import javax.xml.bind.annotation.XmlNsForm;
import javax.xml.bind.annotation.XmlSchema;
