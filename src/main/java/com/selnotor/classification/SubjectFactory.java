/*
 * Only CATEGORY_SHOOL gets a subject lookup, a SchoolSubject; every other category yields null.
 */
package com.selnotor.classification;

import com.selnotor.classification.school.SchoolSubject;

public class SubjectFactory {
	public static Subject getSubject(int category){
		Subject subject = null;
		switch(category){
		case Resource.CATEGORY_SHOOL:
			subject  = new SchoolSubject();
			break;
		}
		return subject;
	}
}
