/*
 * A list of schema elements that fills itself from the element children of a DOM node. Subclasses
 * supply each new child through createChild, and readFrom appends one child per element without
 * clearing what the list already holds. writeTo always throws.
 */
package com.mitanex.dataabstract.schema;

import java.util.ArrayList;
import java.util.Collection;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public abstract class SchemaElementCollection<T extends SchemaElement>
  extends ArrayList<T>
  implements XmlSerializable
{

  protected SchemaElementCollection()
  {
    super();
  }

  protected SchemaElementCollection(int theCapacity)
  {
    super(theCapacity);
  }

  protected SchemaElementCollection(Collection< ? extends T> theCollection)
  {
    super(theCollection);
  }

  /**
   * Must return an instance of the list's element type, because the cast in readFrom is unchecked
   * and will not catch a wrong type there.
   */
  protected abstract SchemaElement createChild();

  protected abstract String getNodeName();

  public void readFrom(Node theNode)
  {
    Element aParentElement = (Element)theNode;
    NodeList aNodeList = aParentElement.getChildNodes();
    // The do-while runs its body at least once, so a node with no children is skipped here.
    if(0 <= aNodeList.getLength() - 1) {
      int i = 0, u = aNodeList.getLength() - 1, c = u - i + 1;
      do {
        // Only element children are read; whitespace text and comment nodes between
        // elements are skipped.
        if(aNodeList.item(i).getNodeType() != Node.ELEMENT_NODE) {
          // continue jumps to the while test, so i still advances past each text or comment node.
          continue;
        }
        Element aChild = (Element)(aNodeList.item(i));
        @SuppressWarnings("unchecked")
        T aSchemaElement = (T)createChild();
        aSchemaElement.readFrom(aChild);
        add(aSchemaElement);
      } while (++i != c);
    }
  }

  public void writeTo(Node theNode)
  {
    throw new UnsupportedOperationException("writeTo : xml serialization of Schema Element Collection not supported");
  }

}
