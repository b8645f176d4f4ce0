% loading.pl - loads the models and the rules files.
%
% The elements of the source model are the facts source(Element), those of
% the target model target(Element); rules files are consulted.

:- dynamic source/1, target/1.

load_model(Role, File) :-
	Fact =.. [Role, _],
	retractall(Fact),
	xmi_elements(File, Elements),
	forall(member(E, Elements), (F =.. [Role, E], assertz(F))).

load_rules(File) :-
	consult(File).
