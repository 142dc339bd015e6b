/*
 * Contract for objects that load their state from a DOM node and write it to one.
 */
package com.mitanex.dataabstract.schema;

import org.w3c.dom.Node;

public interface XmlSerializable
{
  void readFrom(Node node);
  void writeTo(Node node);
}
