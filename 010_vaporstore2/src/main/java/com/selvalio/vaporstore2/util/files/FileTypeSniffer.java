package com.selvalio.vaporstore2.util.files;

/**
 * Tries to figure out a file's type based on file name and crude heuristics.
 * The KNOWN_TYPES data structure lists some file types as samples of what
 * can be recognized.
 */
public class FileTypeSniffer {

    /**
     * List of known types.
     */
    private static FileType[] KNOWN_TYPES = {
        // compression
        new FileType(".gz").compression("gzip"),
        new FileType(".bz2").compression("bzip2"),
        new FileType(".z").compression("compress"),
    
        // file types
        new FileType(".tar").type("archive"),
        new FileType(".zip").type("archive").compression("zip"),
        new FileType(".tgz").type("archive").compression("gzip"),
        new FileType(".tbz",".tbz2").type("archive").compression("bzip2"),
            
        new FileType("_export.txt").type("illumina_export"),
        new FileType(".csfasta").type("csfasta"),
        new FileType(".genome").type("enlis_genome"),
        new FileType(".juncs").type("juncs"),
        new FileType(".fastq",".fq").type("fastq"),
        new FileType(".fasta",".fas",".fa").type("fasta"),
        new FileType(".qual").type("qual"),
        new FileType(".vcf").type("vcf"),
        new FileType(".gff").type("gff"),
        new FileType(".gtf").type("gtf"),
        new FileType(".bed").type("bed"),
        new FileType(".sam").type("sam"),
        new FileType(".bam").type("bam"),
        new FileType(".bai").type("bam_index"),
        new FileType(".sff").type("sff"),
        new FileType(".xsq").type("xsq"),
        new FileType(".txt",".log").type("text"),
        new FileType(".dat").type("binary"),
        new FileType(".wig").type("wig"),
        new FileType(".bigwig").type("bigwig"),
        new FileType(".bigbed").type("bigbed"),
        new FileType(".bedgraph").type("bedgraph"),
        new FileType(".bax.h5").type("bax.h5"),
        new FileType(".plx.h5").type("plx.h5"),
        new FileType(".cmp.h5").type("cmp.h5"),
        new FileType(".frg").type("frg"),
        new FileType(".export").type("illumina_export"),
        new FileType(".intervals").type("text"),
        new FileType(".fai").type("text"),
        new FileType(".len").type("text"),
        new FileType(".cxb").type("binary"),
        new FileType(".bt2").type("binary"),
        new FileType(".interval_list").type("text"),
        new FileType("mouse_mm10_rRNA_tRNA_mask").type("gtf"),
        new FileType("human_hg19_rRNA_tRNA_mask").type("gtf"),
        new FileType("Chimeric.out.junction").type("text"),
        new FileType("Banerji_breast.txt_oncofuse").type("text"),
        new FileType("chimeras.bedpe").type("text"),
        new FileType("chr_19.noDup0.pileup").type("archive"),
        new FileType("GC_profile.cnp").type("text"),
        new FileType("chr_19.noDup0.pileup.gz_sample.cpn").type("text")
    };

    /**
     * Determines the type of a file based on file name and the heuristics
     * recognized here. Examples:
     *        
     *     foo.gz => file-type: null, compression: gzip
     *     foo.fastq.gz => file-type: fastq, compression: gzip
     *     foo.html.bar.tar.bz2 => file-type: archive, compression: bzip2
     *     foo.tgz => file-type: archive, compression: gzip
     * 
     * @param filename the file name to inspect
     * @return A FileType annotated as much as it can be.
     */
    public static FileType sniff(String filename) {
        // A name matching nothing, or a null name, returns the shared NONE. Callers must not
        // mutate the result.
        FileType type = FileType.NONE;
        String suffix = null;
        // Repeatedly strips the first matching known suffix from the end of the name. Each match
        // shortens the name, so the loop ends once nothing matches. Because prepend favours the
        // accumulated type, outer suffixes win. For example, "foo.zip.gz" ends as type archive
        // with compression gzip, not zip.
        do {
            // Array order matters: "_export.txt" comes before ".txt", so "run_export.txt" is
            // illumina_export, not text.
            for (FileType t : KNOWN_TYPES) {
                suffix = t.matchingSuffix(filename);
                if (suffix != null) {
                    type = type.prepend(t);
                    filename = filename.substring(0, filename.length() - suffix.length());
                    break;
                }
            }
        } while (suffix != null);
        
        return type;
    }
    
    public static void main(String[] args) {
        // The last name gives gzip and illumina_export. The remaining "foo.fasta.bar" matches
        // nothing, so fasta is never reached.
        String[] filenames = {
            "foo.gz", 
            "foo.fastq.gz", 
            "foo.html.bar.tar.bz2", 
            "foo.tgz",
            "foo.fasta.bar_export.txt.gz"
        };
        for (String f : filenames) {
            FileType t = FileTypeSniffer.sniff(f);
            System.out.println(f);
            System.out.println("    file type: "  + t.getType());
            System.out.println("  compression: "  + t.getCompression());
        }
    }
    
}
