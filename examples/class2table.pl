% Each class becomes a table, each of its attributes a column of that table.
rule(class2table, element('Class', Id, A), element('Table', Id, [name=N])) :-
	member(name=N, A).
rule(attribute2column, element('Attribute', Id, A), element('Column', Id, [name=N, type=T, owner=C])) :-
	member(name=N, A), member(type=T, A), member(owner=C, A).
