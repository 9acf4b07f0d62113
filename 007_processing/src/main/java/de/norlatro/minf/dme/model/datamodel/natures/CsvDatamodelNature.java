/*
 * Resolves an element id to its CSV terminal in two steps: nonterminalTerminalIdMap gives a
 * terminal id, and terminals is then searched for that id. If either step finds nothing, the
 * result is null.
 */
package de.norlatro.minf.dme.model.datamodel.natures;

import de.norlatro.minf.dme.model.base.Terminal;
import de.norlatro.minf.dme.model.datamodel.base.DatamodelNature;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * Maps elements (nonterminals) to the CSV terminals that name their columns.
 */
@Data
@EqualsAndHashCode(callSuper=false)
public class CsvDatamodelNature extends DatamodelNature {
	private List<Terminal> terminals = new ArrayList<>();
	private Map<String, String> nonterminalTerminalIdMap = new HashMap<>();

	public Terminal getTerminalByNonterminalId(String nonterminalId) {
		String terminalId = nonterminalTerminalIdMap.get(nonterminalId);
		if (terminalId == null) {
			return null;
		}
		// This is a linear scan, so when ids repeat, the first terminal in list order wins.
		return terminals.stream().filter(t -> terminalId.equals(t.getId())).findFirst().orElse(null);
	}
}
