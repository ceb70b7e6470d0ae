/*
 * Reads a CSV or TSV manifest, chosen by file extension, into a header row and data rows, and
 * checks that every row has exactly as many values as the header before wrapping them in a
 * ParsedManifest. Parsing is done by univocity with one settings object used by both formats, and
 * its row processor collects all rows in memory.
 */
package com.selvalio.cli.uploader.manifest;

import com.univocity.parsers.common.AbstractParser;
import com.univocity.parsers.common.CommonParserSettings;
import com.univocity.parsers.common.processor.RowListProcessor;
import com.univocity.parsers.csv.CsvParser;
import com.univocity.parsers.csv.CsvParserSettings;
import com.univocity.parsers.tsv.TsvParser;
import com.univocity.parsers.tsv.TsvParserSettings;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.List;

import org.apache.commons.io.FilenameUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ManifestParser {

    private enum ManifestFormat {
        CSV, TSV
    }

    private static final Logger logger = LoggerFactory.getLogger(ManifestParser.class);

    public static ParsedManifest parse(File manifestFile) throws FileNotFoundException, UnsupportedEncodingException {
        logger.debug("Parsing manifest file...");
        ManifestFormat manifestFormat = null;
        CommonParserSettings<?> settings = null;
        // The extension check ignores case, so "list.CSV" parses as CSV, while "list.txt" or a
        // name with no extension fails with IllegalArgumentException before the file is opened.
        String manifestExtension = FilenameUtils.getExtension(manifestFile.getName());
        if (manifestExtension.equalsIgnoreCase("csv")) {
            manifestFormat = ManifestFormat.CSV;
            settings = new CsvParserSettings();
        } else if (manifestExtension.equalsIgnoreCase("tsv")) {
            manifestFormat = ManifestFormat.TSV;
            settings = new TsvParserSettings();
        } else {
            throw new IllegalArgumentException("Unknown manifest extension.");
        }
        RowListProcessor rowProcessor = new RowListProcessor();
        // The first non-empty line becomes the header, blank lines are dropped and spaces around
        // each value are trimmed, so a cell " S1 " is read as "S1".
        settings.setLineSeparatorDetectionEnabled(true);
        settings.setHeaderExtractionEnabled(true);
        settings.setSkipEmptyLines(true);
        settings.setRowProcessor(rowProcessor);
        settings.trimValues(true);

        AbstractParser<?> parser;
        switch (manifestFormat) {
            case CSV:
                parser = new CsvParser((CsvParserSettings) settings);
                break;
            case TSV:
                parser = new TsvParser((TsvParserSettings) settings);
                break;
            default:
                throw new IllegalArgumentException("Unknown manifest extension.");
        }

        // The stream is decoded as UTF-8 whatever the platform default is; headers and rows are
        // collected by rowProcessor rather than returned by this call.
        parser.parse(new InputStreamReader(new FileInputStream(manifestFile), "UTF-8"));

        String[] headers = rowProcessor.getHeaders();
        List<String[]> rows = rowProcessor.getRows();

        // A file with no lines, or only blank ones, yields no header and is rejected here.
        if (headers == null || headers.length == 0) {
            throw new IllegalArgumentException("Manifest file is empty.");
        }

        // With a three-column header, a single row of two values fails the whole manifest rather
        // than being skipped.
        for (String[] row : rows) {
            if (row.length != headers.length) {
                throw new IllegalArgumentException("Manifest file is missing columns.");
            }
        }
        return new ParsedManifest(manifestFile, headers, rows);
    }
}
