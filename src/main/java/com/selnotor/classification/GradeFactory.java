/*
 * Only CATEGORY_SHOOL gets a grade lookup, a SchoolGrade; every other category yields null.
 */
package com.selnotor.classification;

import com.selnotor.classification.school.SchoolGrade;

public class GradeFactory {
	public static Grade getGrade(int category){
		Grade grade = null;
		switch(category){
		case Resource.CATEGORY_SHOOL:
			grade = new SchoolGrade();
			break;
		}
		return grade;
	}
}
