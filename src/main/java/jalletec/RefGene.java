package jalletec;

import jalletec.tool.SNPGeneMapper;

import java.io.File;

/**
 * Genes of the UCSC refGene table in the working directory, for mapping haplotype regions to genes.
 */
public class RefGene extends SNPGeneMapper {
	private static final String REF_GENE_FILE = "refGene.txt.gz";

	/**
	 * @param overlap distance from a gene within which a region still maps to it
	 */
	public RefGene(int overlap) {
		super(new File(REF_GENE_FILE), false, overlap);
	}
}
