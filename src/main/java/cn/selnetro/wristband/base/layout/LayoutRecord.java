/*
 * Holds what is kept for one layout: its ILayout, its IFragment instances keyed by name in
 * insertion order, its view and its name, dex and plus values.
 */
package cn.selnetro.wristband.base.layout;

import android.view.View;

import cn.selnetro.wristband.base.U;

import java.util.LinkedHashMap;

public class LayoutRecord {

		ILayout child;
		LinkedHashMap<String, IFragment> fragments;
		View view;
		String name;
		String dex;
		boolean plus;
		
		public LayoutRecord(ILayout child) {
			this.child = child;
		}
		
		/**
		 * Detaches every fragment before the owning layout, then drops every reference so the
		 * record keeps nothing reachable.
		 */
		void destroy() {
			// 销毁内部Fragment
			if(U.notNull(fragments) && !fragments.isEmpty()) {
				for(IFragment iFragment : fragments.values()) {
					iFragment.onDetach();
				}
				fragments.clear();
			}
			fragments = null;
			view = null;
			name = null;
			dex = null;
			
			if(U.notNull(child))
				child.onDetach();
			child = null;
		}
	}
