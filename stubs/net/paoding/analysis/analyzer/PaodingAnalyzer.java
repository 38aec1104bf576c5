package net.paoding.analysis.analyzer;

import org.apache.lucene.analysis.cjk.CJKAnalyzer;

/**
 * Stand-in for the Paoding Chinese analyzer, which no package registry serves here. Publish only
 * constructs it and hands it to Lucene as an Analyzer, so it passes the work to Lucene's own CJK
 * analyzer (overlapping two-character tokens for Chinese text).
 */
public class PaodingAnalyzer extends CJKAnalyzer {
}
