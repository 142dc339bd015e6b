/*
 * Typed array of DataParameter that the message layer reads and writes item by item as unnamed
 * complex values. It also offers typed add, insert, replace and get methods over the base
 * ArrayType.
 */
package com.mitanex.dataabstract.intf;

import com.mitanex.sdk.ArrayType;
import com.mitanex.sdk.Message;
import com.mitanex.sdk.VariantType;

import java.util.Collection;

public class DataParameterArray extends ArrayType {

  public DataParameterArray() {
  }

  public DataParameterArray(int aStartCapacity) {
    super(aStartCapacity);
  }

  public DataParameterArray(Collection aCollection) {
    super(aCollection);
  }

  public DataParameterArray(DataParameter[] aItemSet) {
    super(aItemSet);
  }

  /**
   * Pairs names with values by index. aValues must hold at least aNames.length entries or an
   * ArrayIndexOutOfBoundsException is thrown. For example, {"a","b"} with {1,2} gives two
   * parameters, and each value is wrapped in a VariantType.
   */
  public DataParameterArray(String[] aNames, Object[] aValues) {
    super(aNames.length);
    int _stop = aNames.length-1;
    for(int _i = 0; _i <= _stop; _i++) {
      this.addItem(new DataParameter(aNames[_i], new VariantType(aValues[_i])));
      }
  }

  public String itemTypeName() {
    return "DataParameter";
    }

  public Class itemClass() {
    return DataParameter.class;
    }

  /**
   * The item is appended rather than placed at index, so items must be read in order starting from
   * an empty array.
   */
  public void readItemFromMessage(Message aMessage, int index) {
    addItem(aMessage.readComplex(null, DataParameter.class));
  }

  public void writeItemToMessage(Message aMessage, int index) {
    aMessage.writeComplex(null, getItemAtIndex(index));
  }

  public DataParameter add(){
    DataParameter value = new DataParameter();
    super.addItem(value);
    return value;
  }

  public void addItem(DataParameter item){
    super.addItem(item);
  }

  public void replaceItemAtIndex(DataParameter item, int index){
    super.replaceItemAtIndex(item, index);
  }

  /**
   * Returns null instead of throwing a cast exception when the stored object is not a
   * DataParameter.
   */
  public DataParameter getItemAtIndex(int index){
    Object obj = super.getItemAtIndex(index);
    if (obj instanceof DataParameter) return (DataParameter)obj;
    return null;
  }

  public void insertItem(DataParameter item, int index){
    super.insertItem(item, index);
  }

}
