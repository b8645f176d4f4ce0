% Source and target checked together: every class must have its table.
violation(M) :-
	source(element('Class', Id, A)), member(name=N, A),
	\+ target(element('Table', Id, _)),
	format(atom(M), "class ~w (~w) has no table", [N, Id]).
