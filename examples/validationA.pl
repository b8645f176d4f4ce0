% Source model checks: every class must have an attribute.
violation(M) :-
	source(element('Class', Id, A)), member(name=N, A),
	\+ (source(element('Attribute', _, B)), member(owner=Id, B)),
	format(atom(M), "class ~w (~w) has no attributes", [N, Id]).
