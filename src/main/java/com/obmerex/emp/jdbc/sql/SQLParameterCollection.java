package com.obmerex.emp.jdbc.sql;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;

/**
 * SQLParameter的集合 
 */
public class SQLParameterCollection implements List {

    private String id;
    private ArrayList parameters = new ArrayList();

    /**
     * 设置参数集的ID值
     * @param value参数集的ID值 
     */
    public void setId(String value) {
        id = value;
    }

    /**
     * 获取参数集的ID值
     * @return参数集的ID值 
     */
    public String getId() {
        return id;
    }

    /**
     * 添加参数
     * @param parameter添加的参数 
     */
    public void addSQLParameter(SQLParameter parameter) {
        parameters.add(parameter);
    }

    /**
     * 获取参数个数
     * @return参数个数 
     */
    public int size() {
        return parameters.size();
    }

    /**
     * 清空集合
     */
    public void clear() {
        parameters.clear();
    }

    /**
     * 判断集合是否为空
     * @return true，集合为空；false，集合不为空 
     */
    public boolean isEmpty() {
        return parameters.isEmpty();
    }

    /**
     * 转换成对象数组
     * @return对象数组 
     */
    public Object[] toArray() {
        return parameters.toArray();
    }

    /**
     * 获取指定位置的参数
     * @param index参数的位置 
     * @return参数 
     */
    public Object get(int index) {
        return parameters.get(index);
    }

    /**
     * 删除指定位置的参数
     * @param index参数的位置 
     * @return删除的参数 
     */
    public Object remove(int index) {
        return parameters.remove(index);
    }

    /**
     * 在指定位置添加一个参数
     * @param index要添加位置
     * @param element要添加的参数 
     */
    public void add(int index, Object element) {
        parameters.add(index, element);
    }

    /**
     * 获取参数所在的索引位置
     * @param o获取的参数
     * @return 参数所在的索引位置 
     */
    public int indexOf(Object o) {
        return parameters.indexOf(o);
    }

    /**
     * 获取参数最后一次出现的索引位置 
     * @param o获取的参数
     * @return最后一次出现的位置 
     */
    public int lastIndexOf(Object o) {
        return parameters.lastIndexOf(o);
    }

    /**
     * 添加指定的参数
     * @param o添加的参数
     * @return true，添加成功；false，添加不成功 
     */
    public boolean add(Object o) {
        return parameters.add(o);
    }

    /**
     * 判断集合中是否包含指定的对象
     * @param o指定的对象
     * @return true，包含；false，不包含 
     */
    public boolean contains(Object o) {
        return parameters.contains(o);
    }

    /**
     * 删除集合中指定的对象
     * @param o删除的对象
     * @return true，删除成功；false，删除不成功 
     */
    public boolean remove(Object o) {
        return parameters.remove(o);
    }

    /**
     * 从指定的索引位置添加一个集合的对象
     * @param index添加的位置
     * @param c添加对象集合
     * @return true，添加成功；false，添加不成功 
     */
    public boolean addAll(int index, Collection c) {
        return parameters.addAll(index, c);
    }

    /**
     * 添加一个集合的对象 
     * @param c添加的集合
     * @return true，添加成功；false，添加不成功  
     */
    public boolean addAll(Collection c) {
        return parameters.addAll(c);
    }

    /**
     * 判断集合中是否包含了另一个集合的所有对象 
     * @param c另一个集合
     * @return true，包含了另一个集合的所有对象；false，不包含另一个集合的所有对象 
     */
    public boolean containsAll(Collection c) {
        return parameters.containsAll(c);
    }

    /**
     * 从本集合中删除另一个集合中包含的所有对象 
     * @param c另一个集合
     * @return true，集合被修改；false，集合未被修改 
     */
    public boolean removeAll(Collection c) {
        return parameters.removeAll(c);
    }

    /**
     * 只保留本集合中同时包含在另一个集合中的对象 
     * @param c另一个集合
     * @return true，集合被修改；false，集合未被修改 
     */
    public boolean retainAll(Collection c) {
        return parameters.retainAll(c);
    }

    /**
     * 取得集合的迭代器 
     * @return集合的迭代器 
     */
    public Iterator iterator() {
        return parameters.iterator();
    }

    /**
     * 从集合中取得指定范围的子集合 
     * @param fromIndex起始位置
     * @param toIndex结束位置
     * @return一个新的集合 
     */
    public List subList(int fromIndex, int toIndex) {
        return parameters.subList(fromIndex, toIndex);
    }

    /**
     * 获取集合的列表迭代器 
     * @return集合的迭代器 
     */
    public ListIterator listIterator() {
        return parameters.listIterator();
    }

    /**
     * 获取指定元素位置的迭代器 
     * @param index起始位置
     * @return集合的迭代器 
     */
    public ListIterator listIterator(int index) {
        return parameters.listIterator(index);
    }

    /**
     * 替换指定位置的对象 
     * @param index替换的位置
     * @param element新的对象
     * @return替换的对象 
     */
    public Object set(int index, Object element) {
        return parameters.set(index, element);
    }

    /**
     * 转换成对象数组 
     * @param a a指定的数组
     * @return一个指定数组的新的数组 
     */
    public Object[] toArray(Object[] a) {
        return parameters.toArray(a);
    }
}
