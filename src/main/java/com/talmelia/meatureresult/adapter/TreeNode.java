/*
 * Plain tree node holding an untyped parent reference and a mutable list of untyped children,
 * which starts empty.
 */
package com.talmelia.meatureresult.adapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 树结构中的节点类
 *
 */
public class TreeNode {

	//父节点
	public Object parent;
	//子节点
	public List<Object> childs=new ArrayList<Object>();
	
	public TreeNode(){};
	
}
