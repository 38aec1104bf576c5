/*
 * Only CATEGORY_SHOOL gets a type lookup, a SchoolType; every other category yields null.
 */
package com.selnotor.classification;

import com.selnotor.classification.school.SchoolType;

public class TypeFactory {
	public static Type getType(int category){
		Type type = null;
		switch(category){
		case Resource.CATEGORY_SHOOL:
			type = new SchoolType();
			break;
		}
		return type;
	}
}
